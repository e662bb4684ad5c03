package app.uk.co.incase.mayowynnebaxter.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.uk.co.incase.mayowynnebaxter.roommodel.VideoCall;

import java.util.List;

/**
 * Room DAO for the video calls of updates; a call has ended once its day (date) and end_time,
 * the firm's local time, have passed.
 */
@Dao
public interface VideoCallDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(VideoCall videoCall);

    @Query("select * from VideoCall where update_id = :updateId")
    LiveData<List<VideoCall>> getVideoCallByUpdateId(long updateId);

    @Query("select count(*) from VideoCall where update_id = :updateId")
    long countVideoCallsForUpdate(long updateId);

    /**
     * date must read YYYY-MM-DD and end_time HH:MM or HH:MM:SS; any other form makes datetime()
     * null, and that call never counts as ended. Now is the device's local clock.
     */
    @Query("select count(*) from VideoCall where update_id = :updateId"
            + " and datetime(date || ' ' || end_time) <= datetime('now', 'localtime')")
    long countEndedVideoCalls(long updateId);
}
