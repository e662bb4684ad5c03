package app.uk.co.incase.mayowynnebaxter.apimodel.Updates;

/**
 * A signature a questionnaire asks for; the client's snake_case naming reads userId from user_id.
 */
public class QuestionnaireSignaturesDto {
    /**
     * The id is a number here, but the signature screen receives it as a string and compares it
     * through String.valueOf.
     */
    private long id;
    private String path;
    private String name;
    private String filename;
    private long userId;
    private boolean signed;

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getFilename() {
        return filename;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isSigned() {
        return signed;
    }
}
