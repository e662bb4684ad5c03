/*
 * A Room entity row for the logged-in user, created by Users after a successful login.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The logged-in user; the table holds at most one row.
 */
@Entity
public class LoginCredentials {
    /**
     * Public and without a getter; Users fills it from the id in the login response.
     */
    @PrimaryKey
    public long id;
    private String email;
    private String token;

    public LoginCredentials(long id, String email, String token) {
        this.id = id;
        this.email = email;
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }
}
