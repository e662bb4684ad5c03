/*
 * Carries one case update document's id, filename, timestamps and its grouped action lists.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.Date;

public class CaseUpdateDocumentDto {
  public long id;
  public String filename;
  public Date updated_at;
  public Date created_at;
  public Date read_at;
  public CaseUpdateDocumentActionDto actions;
}
