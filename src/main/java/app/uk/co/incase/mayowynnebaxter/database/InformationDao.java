/*
 * Room DAO that stores an organisation's information texts and reads a case's organisation. That
 * read is synchronous, returns null when the case has none stored, and blocks, so it belongs off
 * the main thread.
 */
package app.uk.co.incase.mayowynnebaxter.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.uk.co.incase.mayowynnebaxter.roommodel.Information;
import app.uk.co.incase.mayowynnebaxter.roommodel.Organisation;

/**
 * Room DAO for a case's organisation and its information texts.
 */
@Dao
public interface InformationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Information information);

    @Query("select * from Organisation where caseId = :caseId")
    Organisation getSyncOrganisationForCase(long caseId);
}
