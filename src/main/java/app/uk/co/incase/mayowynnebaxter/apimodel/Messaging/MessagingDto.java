/*
 * Data holder for one message as received from the API. It has no setters or logic, so values come
 * only from deserialization and are read through the getters.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Messaging;

import java.util.Date;
import java.util.List;

/**
 * One message of a case with its author and attachments; read_at is null while unread.
 */
public class MessagingDto {
    private long id;
    private String subject;
    private String message;
    private String sender_name;
    /**
     * The nested author object, described by MessagingUserDto.
     */
    private MessagingUserDto user;
    private Date read_at;
    private Date created_at;
    private Date updated_at;
    /**
     * Each entry carries only metadata; the file content is fetched separately by its id.
     */
    private List<MessagingAttachmentsDto> attachments;

    public long getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getSender_name() {
        return sender_name;
    }

    public MessagingUserDto getUser() {
        return user;
    }

    public Date getRead_at() {
        return read_at;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public List<MessagingAttachmentsDto> getAttachments() {
        return attachments;
    }
}
