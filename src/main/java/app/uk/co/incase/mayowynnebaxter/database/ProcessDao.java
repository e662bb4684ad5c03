package app.uk.co.incase.mayowynnebaxter.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.uk.co.incase.mayowynnebaxter.roommodel.Process;
import app.uk.co.incase.mayowynnebaxter.roommodel.Steps;

import java.util.List;

/**
 * Room DAO for processes and their steps. The active steps are those at stage "active", the
 * stage a case is at now.
 */
@Dao
public interface ProcessDao {
    /**
     * A process with an existing id is replaced whole; its Steps rows are not touched.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Process process);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Steps step);

    /**
     * Clears processes only; Steps rows stay.
     */
    @Query("delete from Process")
    void deleteAll();

    /**
     * Removes the process row only; its steps stay until deleteAllStepsForProcess runs.
     */
    @Query("delete from Process where id = :processId")
    void deleteProcess(long processId);

    /**
     * Run this before inserting a process's new steps, because REPLACE alone leaves behind steps
     * missing from the new list.
     */
    @Query("delete from Steps where processId = :processId")
    void deleteAllStepsForProcess(long processId);

    /**
     * Every stage, not only the active one; Room emits again when the Process table changes.
     */
    @Query("select * from Process where caseId = :caseId")
    LiveData<List<Process>> getCaseProcesses(long caseId);

    /**
     * Returns null when no row matches.
     */
    @Query("select * from Process where id = :processId")
    Process getSyncProcess(long processId);

    /**
     * The steps of one process: Processes passes the process id, whose steps it uploads.
     */
    @Query("select * from Steps where processId = :processId")
    List<Steps> getAllSyncStepsForProcess(long processId);

    /**
     * Ascending read_at, and SQLite sorts null first, so unread steps lead the list.
     */
    @Query("select * from Steps where caseId = :caseId and processId = :processId and stage = 'active' order by read_at")
    LiveData<List<Steps>> getReadAtActiveSteps(long caseId, long processId);

    /**
     * Spans all processes of the case, in no set order.
     */
    @Query("select * from Steps where caseId = :caseId and stage = 'active'")
    LiveData<List<Steps>> getAllActiveProcessStepsForCase(long caseId);
}
