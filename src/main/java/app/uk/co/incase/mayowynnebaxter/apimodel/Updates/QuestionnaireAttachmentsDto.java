/*
 * Read-only record of a file attached to a questionnaire, tying a path and filename to a question
 * id, a questionnaire id and timestamps.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

import java.util.Date;

public class QuestionnaireAttachmentsDto {
   
    private long id;

    
    private String path;
    
    private String filename;
    
    private String question_id;
    
    private long questionnaire_id;
    
  private Date created_at;
    
  private Date updated_at;

    /**
     * The class never assigns its fields, so a new instance reads 0 and null from every getter.
     */
    public QuestionnaireAttachmentsDto() {
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getFilename() {
        return filename;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public long getQuestionnaire_id() {
        return questionnaire_id;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }
}
