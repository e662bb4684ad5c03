/*
 * Room DAO for the Case table, with the Organisation insert and clear-all alongside. It offers
 * inserts that replace on conflict, and keyed update and delete. Reads come either as LiveData
 * that Room re-queries when the tables change, or synchronously.
 */
package app.uk.co.incase.mayowynnebaxter.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import app.uk.co.incase.mayowynnebaxter.roommodel.Case;
import app.uk.co.incase.mayowynnebaxter.roommodel.Organisation;

import java.util.List;

@Dao
public interface CaseDao {

    /**
     * Returns the row id of the inserted row; a conflicting existing row is replaced rather than
     * causing a failure.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Case caseItem);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Organisation organisation);


    @Update
    void update(Case... cases);

    @Delete
    void delete(Case... cases);

    /**
     * Case is backquoted because CASE is an SQL keyword; without the quotes the query does not
     * parse.
     */
    @Query("select * from `Case` where id = :id")
    LiveData<Case> getCase(long id);

    @Query("select * from `Case`")
    LiveData<List<Case>> getAllCases();

    @Query("select * from `Case`")
    List<Case> getAllCasesSync();

    @Query("delete from `Case`")
    void deleteAll();

    @Query("delete from Organisation")
    void deleteAllOrganisations();

    @Query("delete from `Case` where id = :caseId")
    void deleteCaseById(long caseId);

    /**
     * Adds outstandingUpdates across every case except the given one. For example, cases holding
     * 2, 3 and 5 with the 3-case excluded give 7. coalesce turns the NULL sum of no rows into 0.
     */
    @Query("select coalesce(sum(outstandingUpdates), 0) from `Case` where id != :caseId")
    LiveData<Integer> getSumOfOutstandingCasesApartFromCurrentCase(long caseId);
}
