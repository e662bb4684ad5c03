/*
 * Room entity for one process row, made only through its seven-argument constructor, whose
 * parameter names match the fields so Room can use it when reading rows, and read back through
 * getters; with no setters, changing a row means building a new instance.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A process of a case; its steps are Steps rows.
 */
@Entity
public class Process {
    @PrimaryKey
    private long id;
    private long caseId;
    private String name;
    private String start_step;
    private long process_id;
    private Date created_at;
    private Date updated_at;

    public Process(long id, long caseId, String name, String start_step, long process_id, Date created_at, Date updated_at) {
        this.id = id;
        this.caseId = caseId;
        this.name = name;
        this.start_step = start_step;
        this.process_id = process_id;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public long getId() {
        return id;
    }

    public long getCaseId() {
        return caseId;
    }

    public String getName() {
        return name;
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
}
