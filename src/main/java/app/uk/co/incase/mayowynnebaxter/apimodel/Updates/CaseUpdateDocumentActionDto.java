/*
 * Groups the lists of placed dates, options, signatures, witnesses and read confirmations attached
 * to one case update document.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.List;

public class CaseUpdateDocumentActionDto {

  public List<CaseUpdateDocumentDatesDto> dates;
  public List<CaseUpdateDocumentOptionsDto> options;
  public List<CaseUpdateDocumentSignatureDto> signatures;
  public List<CaseUpdateDocumentWitnessesDto> witnesses;
  public List<CaseUpdateReadConfirmationRequestDto> read_confirmations;

}
