package app.uk.co.incase.mayowynnebaxter.apimodel.Messaging;

/**
 * A file attached to a message; its content is fetched by id through MessageApi.getAttachment.
 */
public class MessagingAttachmentsDto {
    /**
     * MessageApi.getAttachment takes this id; the file's content is not part of this object.
     */
    private long id;
    private String type;
    private String filename;

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }
}
