/*
 * Stores document signature rows, replacing one with the same key. It reads all signature rows of
 * a document either as observable LiveData or as a one-off list on the calling thread.
 */
package app.uk.co.incase.mayowynnebaxter.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentSignature;

import java.util.List;

/**
 * Room DAO for the signatures documents need.
 */
@Dao
public interface SignatoriesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(DocumentSignature signature);

    @Query("select * from DocumentSignature where documentId = :documentId")
    LiveData<List<DocumentSignature>> getSignatoriesForDocument(long documentId);

    @Query("select * from DocumentSignature where documentId = :documentId")
    List<DocumentSignature> getSyncSignatoriesForDocument(long documentId);
}
