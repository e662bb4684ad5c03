/*
 * Read-only user record exposing an id, email, name and the user's list of CaseDto entries; the
 * class never assigns its fields.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Users;

import java.util.List;

public class UserCaseDto {
    
   
    private long id;

   
    private String email;

   
    private List<CaseDto> cases;

 
    private String name;

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public List<CaseDto> getCases() {
        return cases;
    }

    public String getName() {
        return name;
    }

}
