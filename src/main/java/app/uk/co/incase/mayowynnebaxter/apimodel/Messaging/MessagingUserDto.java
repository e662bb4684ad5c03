/*
 * Read-only holder for the author nested in MessagingDto.user. Values come only from
 * deserialization, and nothing here checks them.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Messaging;

import java.util.Date;

/**
 * The user who wrote a message.
 */
public class MessagingUserDto {
    private long id;
    private String email;
    private String name;
    private Date created_at;
    private Date updated_at;

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }
}
