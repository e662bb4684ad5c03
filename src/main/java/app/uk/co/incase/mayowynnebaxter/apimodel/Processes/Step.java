/*
 * Read-only holder for a process step as received. Steps refer to each other only by string id,
 * and ProcessDto.start_step names the first one.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.Processes;

import java.util.Date;
import java.util.List;

/**
 * One step of a process; children holds the ids of the steps that follow it.
 */
public class Step {
    /**
     * A string id that the children lists of other steps and ProcessDto.start_step refer to.
     */
    private String id;
    private String name;
    private String stage;
    private String comment;
    private Date read_at;
    private String snippet;
    private String details;
    /**
     * Holds ids, not Step objects, so following steps must be looked up in the process's steps
     * list.
     */
    private List<String> children;
    private String icon_code;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStage() {
        return stage;
    }

    public String getComment() {
        return comment;
    }

    public Date getRead_at() {
        return read_at;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getDetails() {
        return details;
    }

    public List<String> getChildren() {
        return children;
    }

    public String getIcon_code() {
        return icon_code;
    }
}
