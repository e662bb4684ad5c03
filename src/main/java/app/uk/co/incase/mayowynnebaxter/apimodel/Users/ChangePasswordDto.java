/*
 * Holds a user's name, email and id in private fields with no accessors.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Users;

public class ChangePasswordDto {
    
    private String name;
    
    private String email;
    
    private long id;
}
