/*
 * Public-field user record holding an email, an id and a list of cases.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Users;

import java.util.List;

public class UserDto {
    public String email;

    public long id;

    public List<CaseDto> cases;
}
