package app.uk.co.incase.mayowynnebaxter.videocall;

/**
 * Told about the video calls of an update; UpdateItemsAdapter holds one.
 */
public interface VideoCallListener {
}
