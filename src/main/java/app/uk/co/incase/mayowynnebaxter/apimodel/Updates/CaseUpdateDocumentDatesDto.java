/*
 * Describes one date item on a document, with its tag, its file, and its placement held as
 * strings.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

public class CaseUpdateDocumentDatesDto {
  public String id;
  public String name;
  public String tag;
  public String width;
  public String height;
  public String top;
  public String left;
  public String file;
}
