/*
 * Public-field case record with its organisation, case type, timestamps and outstanding update
 * count; nothing here sets or checks the fields.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Users;

import java.util.Date;

public class CaseDto {
    public String method;
    public long id;
    public String title;
    public String subject;
    public String company;
    public String solicitor;
    public OrganisationDto organisation;
    public String case_type;
    public Date created_at;
    public Date updated_at;
    public int outstanding_updates;

}
