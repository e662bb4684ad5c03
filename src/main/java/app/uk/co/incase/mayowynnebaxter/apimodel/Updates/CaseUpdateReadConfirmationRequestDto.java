/*
 * Describes a read confirmation requested on a document, with the party name, tag, file, placement
 * strings and the time the read was confirmed.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.Date;

public class CaseUpdateReadConfirmationRequestDto {
    public String id;
    public String name;
    public String party_name;
    public String tag;
    public String width;
    public String height;
    public String top;
    public String left;
    public String file;

    public Date confirmed_read_at;
}
