/*
 * Room entity for one step, built only through its eleven-argument constructor, whose parameter
 * names match the fields so Room can use it when reading rows, and read back through getters.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;
import java.util.List;

/**
 * A step of a process; caseId and processId are local keys and are not uploaded.
 */
@Entity
public class Steps {
    @PrimaryKey
    @NonNull
    private String id;
    private String name;
    private String stage;
    private String comment;
    private Date read_at;
    private String snippet;
    private String details;
    /**
     * Room stores this List<String> only through a type converter registered on the database, as
     * it does the Date in read_at.
     */
    private List<String> children;
    private String icon_code;
    /**
     * Plain longs, not Room foreign keys, so nothing in the schema stops them naming a missing
     * process or case.
     */
    private long processId;
    private long caseId;

    public Steps(@NonNull String id, String name, String stage, String comment, Date read_at, String snippet, String details, List<String> children, String icon_code, long processId, long caseId) {
        this.id = id;
        this.name = name;
        this.stage = stage;
        this.comment = comment;
        this.read_at = read_at;
        this.snippet = snippet;
        this.details = details;
        this.children = children;
        this.icon_code = icon_code;
        this.processId = processId;
        this.caseId = caseId;
    }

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

    public long getProcessId() {
        return processId;
    }

    public long getCaseId() {
        return caseId;
    }
}
