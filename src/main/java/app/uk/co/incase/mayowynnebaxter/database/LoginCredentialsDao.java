package app.uk.co.incase.mayowynnebaxter.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.uk.co.incase.mayowynnebaxter.roommodel.LoginCredentials;

/**
 * Room DAO for the logged-in user's credentials; the table holds at most one row, none when
 * logged out.
 */
@Dao
public interface LoginCredentialsDao {
    /**
     * This replaces only a row with the same key; call deleteAll first so the table keeps its
     * single row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LoginCredentials credentials);

    @Query("delete from LoginCredentials")
    void deleteAll();

    /**
     * Emits null while logged out, and Room emits again after any change to the table.
     */
    @Query("select * from LoginCredentials limit 1")
    LiveData<LoginCredentials> getLoginCredentials();

    /**
     * Returns null when logged out.
     */
    @Query("select * from LoginCredentials limit 1")
    LoginCredentials getLoginCredentialsSync();
}
