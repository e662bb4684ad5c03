/*
 * A Room entity row for a case, set once through its constructor and read through getters.
 */
package app.uk.co.incase.mayowynnebaxter.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A client's case, with the number of its updates still outstanding.
 */
@Entity
public class Case {
    /**
     * Stored as given; Room does not generate the id.
     */
    @PrimaryKey
    private long id;
    private String title;
    private String subject;
    private String case_type;
    private String solicitor;
    /**
     * A plain count in the row, so it changes only when the row is written again with a new value.
     */
    private int outstandingUpdates;

    public Case(long id, String title, String subject, String case_type, String solicitor, int outstandingUpdates) {
        this.id = id;
        this.title = title;
        this.subject = subject;
        this.case_type = case_type;
        this.solicitor = solicitor;
        this.outstandingUpdates = outstandingUpdates;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubject() {
        return subject;
    }

    public String getCase_type() {
        return case_type;
    }

    public String getSolicitor() {
        return solicitor;
    }

    public int getOutstandingUpdates() {
        return outstandingUpdates;
    }
}
