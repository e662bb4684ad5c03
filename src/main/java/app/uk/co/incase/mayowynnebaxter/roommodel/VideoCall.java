/*
 * Room entity for one video call, made through the empty constructor and filled field by field
 * through the setters, which Room also uses when reading a row; the getters read each column back.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A video call of an update, booked for a day (date) from start_time to end_time.
 */
@Entity
public class VideoCall {
    @PrimaryKey
    private long id;
    private String session_id;
    /**
     * date, start_time and end_time are kept as plain strings, so this class neither parses nor
     * checks them; any ordering of times depends on their text format.
     */
    private String date;
    private String start_time;
    private String end_time;
    private long update_id;
    /**
     * A String rather than a boolean, so reading it as a flag means comparing its text.
     */
    private String call_active;
    private Date updated_at;
    private Date created_at;

    public VideoCall() {
    }

    public long getId() {
        return id;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getDate() {
        return date;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public long getUpdate_id() {
        return update_id;
    }

    public String getCall_active() {
        return call_active;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setUpdate_id(long update_id) {
        this.update_id = update_id;
    }

    public void setCall_active(String call_active) {
        this.call_active = call_active;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }
}
