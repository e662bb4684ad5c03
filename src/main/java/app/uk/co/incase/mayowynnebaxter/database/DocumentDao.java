/*
 * Room DAO for documents and what belongs to them. Options, read confirmations and dates are
 * inserted with replace-on-conflict, and documents are listed per case update. Count queries let
 * callers work out read and signing progress for an update. The count methods block, so they must
 * run off the main thread, unlike the LiveData queries.
 */
package app.uk.co.incase.mayowynnebaxter.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.uk.co.incase.mayowynnebaxter.roommodel.Document;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentDates;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentOption;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentReadConfirmation;

import java.util.List;

/**
 * Room DAO for documents and their actions. The signature counts read DocumentSignature by its
 * update id; a signature is completed once signed_at is set.
 */
@Dao
public interface DocumentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Document document);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DocumentOption option);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DocumentReadConfirmation readConfirmation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDates(DocumentDates dates);

    /**
     * Clears only the Document table; the other tables written here are untouched by this query.
     */
    @Query("delete from Document")
    void deleteAll();

    @Query("select * from Document where caseUpdateId = :updateId")
    LiveData<List<Document>> getDocumentsForUpdate(long updateId);

    @Query("select * from DocumentOption where documentId = :documentId")
    LiveData<List<DocumentOption>> getOptionsForDocument(long documentId);

    @Query("select count(*) from DocumentReadConfirmation where documentId = :documentId")
    int countReadConfirmationsFor(long documentId);

    @Query("select count(*) from DocumentOption where documentId = :documentId")
    int countOptionsFor(long documentId);

    @Query("select count(*) from Document where caseUpdateId = :updateId")
    long countNumberOfDocumentsForUpdate(long updateId);

    /**
     * Set against the total count, this gives read progress, for example 2 read of 5 documents.
     */
    @Query("select count(*) from Document where caseUpdateId = :updateId and read_at is not null")
    long countNumberOfReadDocumentsForUpdate(long updateId);

    @Query("select count(*) from DocumentSignature where updateId = :updateId")
    long countRequiredSignaturesNumberForUpdate(long updateId);

    /**
     * Paired with countRequiredSignaturesNumberForUpdate: for example, 1 of 3 signed means the
     * update still needs signing.
     */
    @Query("select count(*) from DocumentSignature where updateId = :updateId and signed_at is not null")
    long countSignaturesCompletedForUpdate(long updateId);

    /**
     * Changes only the row with this id; if no row has it, nothing changes.
     */
    @Query("update Document set read_at = :readAt where id = :documentId")
    void updateReadAt(long readAt, long documentId);
}
