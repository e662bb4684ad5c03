package app.uk.co.incase.mayowynnebaxter.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;

import java.util.List;

/**
 * Room DAO for case updates. A case's updates split into to-dos (todo = 1) and completed ones
 * (todo = 0), newest first.
 */
@Dao
public interface CaseUpdateDao {
    /**
     * REPLACE overwrites any row with the same primary key, so a batch can be inserted again
     * without deleting it first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CaseUpdate> updates);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CaseUpdate update);

    /**
     * This removes every case's updates, not just those of one case.
     */
    @Query("delete from CaseUpdate")
    void deleteAll();

    /**
     * Updates of other cases keep their rows.
     */
    @Query("delete from CaseUpdate where caseId = :caseId")
    void deleteAllUpdatesForCase(long caseId);

    /**
     * Newest first, with to-dos and completed updates mixed together.
     */
    @Query("select * from CaseUpdate where caseId = :caseId order by created_at desc")
    LiveData<List<CaseUpdate>> getAllUpdatesFor(long caseId);

    @Query("select * from CaseUpdate where caseId = :caseId and todo = 1 order by created_at desc")
    LiveData<List<CaseUpdate>> getAllTodosFor(long caseId);

    @Query("select * from CaseUpdate where caseId = :caseId and todo = 0 order by created_at desc")
    LiveData<List<CaseUpdate>> getAllCompletedFor(long caseId);

    @Query("select * from CaseUpdate where id = :updateId")
    LiveData<CaseUpdate> getUpdate(long updateId);

    /**
     * This is the same query as getUpdate; the rating is read from the whole row.
     */
    @Query("select * from CaseUpdate where id = :updateId")
    LiveData<CaseUpdate> getRating(long updateId);

    /**
     * Returns null when no row matches.
     */
    @Query("select * from CaseUpdate where id = :updateId")
    CaseUpdate getSyncUpdate(long updateId);

    /**
     * Moves the update out of the to-dos; updated_at follows, so the next sync sends the local
     * completion to the server instead of overwriting it.
     */
    @Query("update CaseUpdate set todo = 0, completed_at = :completedAt, updated_at = :completedAt where id = :updateId")
    void updateToDoAndCompleted(long completedAt, long updateId);

    /**
     * Bumping updated_at alone marks the row for the next sync, as the completion and rating
     * writes do.
     */
    @Query("update CaseUpdate set updated_at = :updatedAt where id = :updateId")
    void updateUpdatedAt(long updatedAt, long updateId);

    /**
     * Unlike completion and rating, this leaves updated_at unchanged.
     */
    @Query("update CaseUpdate set read_at = :readAt where id = :updateId")
    void updateReadAt(long readAt, long updateId);

    /** A newer updated_at makes the next sync send the rating to the server. */
    @Query("update CaseUpdate set rating = :rating, updated_at = :updatedAt where id = :updateId")
    void updateRating(float rating, long updatedAt, long updateId);
}
