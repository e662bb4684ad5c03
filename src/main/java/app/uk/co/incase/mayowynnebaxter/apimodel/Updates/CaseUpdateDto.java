package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.Date;
import java.util.List;

/**
 * One case update with its documents, questionnaires and video calls; list fields may be null.
 */
public class CaseUpdateDto {
  public long id;
  public String type;
  public String sender_name;
  public String title;
  public int todo;
  public Date created_at;
  public Date updated_at;
  public Date read_at;
  public Date completed_at;
  public String summary;
  public float rating;
  public List<CaseUpdateDocumentDto> documents;
  public List<CaseUpdateQuestionnairesDto> questionnaires;
  public List<VideoCallDto> videocalls;
}
