package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.Date;

/**
 * A video call booked on an update: its day, times and whether it is running now. Joining one
 * uses apimodel.videocall.VideoCallDto instead.
 */
public class VideoCallDto {
    private long id;
    private String session_id;
    /**
     * date, start_time and end_time stay as the server's strings. Unlike the Date fields, nothing
     * here parses them.
     */
    private String date;
    private String start_time;
    private String end_time;
    /**
     * This is boxed so a missing value stays null instead of reading as false.
     */
    private Boolean call_active;
    private Date created_at;
    private Date updated_at;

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

    /**
     * Null when the server did not say.
     */
    public Boolean getCall_active() {
        return call_active;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }
}
