package app.uk.co.incase.mayowynnebaxter.apimodel.Processes;

import java.util.Date;
import java.util.List;

/**
 * A process of a case with its steps; start_step is the id of the step it begins with.
 */
public class ProcessDto {
    private long id;
    private String name;
    private long case_id;
    /**
     * This is a string because step ids are strings, and it matches the id of one Step in steps.
     */
    private String start_step;
    private long process_id;
    private Date created_at;
    private Date updated_at;
    /**
     * The steps arrive as a flat list. Their order comes from start_step and each step's children,
     * not from list position.
     */
    private List<Step> steps;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getCase_id() {
        return case_id;
    }

    public String getStart_step() {
        return start_step;
    }

    public long getProcess_id() {
        return process_id;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public List<Step> getSteps() {
        return steps;
    }
}
