/*
 * Room DAO for messages, their senders and their attachments, each saved with replace-on-conflict
 * so saving the same ids again overwrites the rows. Case messages come either as newest-first
 * LiveData or as a blocking list with no ordering.
 */
package app.uk.co.incase.mayowynnebaxter.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.uk.co.incase.mayowynnebaxter.roommodel.Attachment;
import app.uk.co.incase.mayowynnebaxter.roommodel.Message;
import app.uk.co.incase.mayowynnebaxter.roommodel.MessagingUser;

import java.util.List;

/**
 * Room DAO for case messages, their senders and attachments.
 */
@Dao
public interface MessagesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Message message);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MessagingUser user);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Attachment attachment);

    /**
     * Clears only messages; senders and attachments stay in their own tables.
     */
    @Query("delete from Message")
    void deleteAll();

    @Query("select * from Message where caseId = :caseId order by created_at desc")
    LiveData<List<Message>> getCaseMessages(long caseId);

    @Query("select * from Message where caseId = :caseId")
    List<Message> getSyncCaseMessages(long caseId);

    /**
     * Returns null when no message has that id.
     */
    @Query("select * from Message where id = :messageId")
    Message getSyncMessage(long messageId);
}
