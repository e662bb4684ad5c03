/*
 * Describes one signature slot on a document: the signing time, the user and witness ids, the tag,
 * the file, and the placement as strings.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.Date;

public class CaseUpdateDocumentSignatureDto {
  public String id;
  public Date signed_at;
  public long user_id;
  public String tag;
  public long witness;
  public String width;
  public String height;
  public String top;
  public String left;
  public String name;
  public String file;
}
