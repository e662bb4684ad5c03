/*
 * Builds fixed lists of sample cases and case updates in memory, with no storage or network.
 * getCases makes one case per entry in TITLES, numbered from 1. getUpdates makes four updates with
 * timestamps relative to the moment it is called.
 */
package app.uk.co.incase.mayowynnebaxter.utilities;

import app.uk.co.incase.mayowynnebaxter.roommodel.Case;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sample cases and updates for trying the screens without a server.
 */
public class SampleData {

    private static final String[] TITLES = {"Purchase of 12 High Street", "Sale of 4 Mill Lane",
            "Remortgage of 9 Church Road", "Lease extension, Flat 3", "Will and estate planning",
            "Probate of the late J. Smith", "Transfer of equity", "Purchase of 27 Park Avenue",
            "Sale of 81 Station Road", "Lasting power of attorney"};

    /**
     * Ten cases with ids 1 to 10; case 1 has the sample updates.
     */
    public static List<Case> getCases() {
        List<Case> cases = new ArrayList<>();
        for (int i = 0; i < TITLES.length; i++) {
            // The last argument is 2 for the first case and i % 3 for the rest, so ids 1 to 10 get
            // 2, 1, 2, 0, 1, 2, 0, 1, 2, 0.
            cases.add(new Case(i + 1, TITLES[i], "Case " + (i + 1), "conveyancing", "A. Solicitor",
                    i == 0 ? 2 : i % 3));
        }
        return cases;
    }

    /**
     * Updates of case 1: two to-dos and two that need no action.
     */
    public static List<CaseUpdate> getUpdates() {
        // The current time is read once, so every update stamped now shares exactly the same
        // instant.
        Date now = new Date();
        // 3,600,000 ms is one hour, so updates 3 and 4 are dated an hour before the first two.
        Date hourAgo = new Date(now.getTime() - 3600_000L);
        List<CaseUpdate> updates = new ArrayList<>();
        updates.add(new CaseUpdate(1, "document", "Contract to sign", "Please read and sign the contract.",
                0, 1, null, null, now, now, 1, "A. Solicitor"));
        updates.add(new CaseUpdate(2, "questionnaire", "Your details", "Please complete the questionnaire.",
                0, 1, null, null, now, now, 1, "A. Solicitor"));
        // Only this update has a date in the seventh argument; the others pass null there.
        updates.add(new CaseUpdate(3, "message", "Welcome", "We have opened your case.",
                0, 0, hourAgo, null, hourAgo, hourAgo, 1, "A. Solicitor"));
        updates.add(new CaseUpdate(4, "message", "Searches ordered", "The local searches have been ordered.",
                0, 0, null, null, hourAgo, hourAgo, 1, "A. Solicitor"));
        return updates;
    }
}
