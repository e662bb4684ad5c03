package app.uk.co.incase.mayowynnebaxter.apimodel.Login;

/**
 * Reply to a login: the user and the token that authorizes every later call.
 */
public class LoginCredentialsDto {
    /**
     * The fields are public and filled from the login reply by matching JSON key names.
     */
    public long id;
    public String email;
    public String token;
}
