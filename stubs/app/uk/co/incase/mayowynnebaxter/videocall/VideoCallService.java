package app.uk.co.incase.mayowynnebaxter.videocall;

import android.content.Context;
import android.widget.Toast;

import app.uk.co.incase.mayowynnebaxter.apimodel.videocall.VideoCallDto;

/**
 * Stand-in for the video-call service, which is not available here: it takes the session the
 * server handed out for a call (key, session id and token) and says on screen that it was
 * handed on, instead of connecting a call.
 */
public class VideoCallService {

    /** The last session handed on. */
    public static VideoCallDto session;

    public static void join(Context context, VideoCallDto videoCallSession) {
        session = videoCallSession;
        Toast.makeText(context, "Video call " + videoCallSession.getSession_id()
                + ": handed to the stand-in video service", Toast.LENGTH_LONG).show();
    }
}
