package app.uk.co.incase.mayowynnebaxter;

import android.net.Uri;

/**
 * A file the user picked to send: a reply attachment or an answer to an image question.
 */
public class AttachmentElement {
    /**
     * The content URI returned by the picker. The file itself is read only when the reply is sent.
     */
    private final Uri fileUri;

    public AttachmentElement(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public Uri getFileUri() {
        return fileUri;
    }
}
