/*
 * Mutable case record with public fields and matching setters. It carries the case details, the
 * owning organisation, the case's list of updates and a count of outstanding updates. Setters
 * store values as given, with no checks.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import app.uk.co.incase.mayowynnebaxter.apimodel.Users.OrganisationDto;

import java.util.List;

public class UpdateCaseDto {
    public long id;

    public String title;

    public String subject;

    public String company;

    public String solicitor;

    public OrganisationDto organisation;

    /**
     * Stored by reference through setUpdates, and null until set.
     */
    public List<CaseUpdateDto> updates;

    public String case_type;

    /**
     * The only field named in camelCase; the others use snake_case, such as case_type.
     */
    public int outstandingUpdates;

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setUpdates(List<CaseUpdateDto> updates) {
        this.updates = updates;
    }

    public void setCase_type(String case_type) {
        this.case_type = case_type;
    }

    public void setSolicitor(String solicitor) {
        this.solicitor = solicitor;
    }

    public void setOrganisation(OrganisationDto organisation) {
        this.organisation = organisation;
    }

    public void setOutstandingUpdates(int outstandingUpdates) {
        this.outstandingUpdates = outstandingUpdates;
    }
}
