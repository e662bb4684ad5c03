/*
 * Holds a witness's address as house number, street name, town and postcode strings.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

public class CaseUpdateDocumentWitnessesAddressDto {
  public String house_number;
  public String street_name;
  public String town;
  public String postcode;
}
