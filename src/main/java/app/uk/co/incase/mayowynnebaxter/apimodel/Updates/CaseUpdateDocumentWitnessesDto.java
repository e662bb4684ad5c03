/*
 * Records one witness entry, linking a user, a document and a signature id with a signing time and
 * an address.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.Date;

public class CaseUpdateDocumentWitnessesDto {
  public long user_id;
  public String tag;
  public long document_id;
  public String signature_id;
  public Date signed_at;
  public String id;
  public CaseUpdateDocumentWitnessesAddressDto address;
}
