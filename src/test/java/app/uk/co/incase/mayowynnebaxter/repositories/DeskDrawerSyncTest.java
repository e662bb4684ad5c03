/*
 * Runs DeskDrawer's case syncs against the served stub, which answers a request only when its
 * method and path, with the query removed, is a key in replies. setUp marks case 1 as selected,
 * gets the DeskDrawer instance and stores credentials for user 4, the id in the cases path that
 * the first test answers. Each test seeds local rows, puts the JSON the sync should receive and
 * runs a refresh. It then checks the stored rows and, through sent, the requests the sync made
 * back.
 */
package app.uk.co.incase.mayowynnebaxter.repositories;

import static app.uk.co.incase.mayowynnebaxter.Screens.call;
import static app.uk.co.incase.mayowynnebaxter.Screens.iso;
import static app.uk.co.incase.mayowynnebaxter.Screens.off;
import static app.uk.co.incase.mayowynnebaxter.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.ServerScreenTest;
import app.uk.co.incase.mayowynnebaxter.roommodel.Case;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.roommodel.LoginCredentials;
import app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.mockwebserver.MockResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DeskDrawer's case syncs against a MockWebServer that answers by path.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskDrawerSyncTest extends ServerScreenTest {

    /**
     * Server timestamps use T, and local edits use T+8000 or T+9000 ms, so the local copy is
     * always the newer one.
     */
    private static final long T = 1_700_000_000_000L;
    /** Response bodies by "METHOD path", the query left out. */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private DeskDrawer drawer;

    @Before
    public void setUp() throws Exception {
        // Removing everything from "?" onward turns, for example, "GET /api/v1/cases/1?x=1" into
        // "GET /api/v1/cases/1" before the lookup.
        serve(request -> replies.containsKey(call(request).replaceAll("\\?.*", ""))
                ? new MockResponse().setBody(replies.get(call(request).replaceAll("\\?.*", ""))) : null);
        // commit writes synchronously, so case 1 is selected before DeskDrawer is obtained.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putLong("SELECTED_CASE_ID", 1).commit();
        drawer = DeskDrawer.getInstance(app);
        off(() -> db.loginCredentialsDao().insert(new LoginCredentials(4, "a@b.c", "tok")));
    }

    /** The call as the app sent it, with its body. */
    private String sent(String call) {
        // Returns the first recorded request that begins with the given method and path, or null
        // when there is none; the wait below relies on that null.
        return requests.stream().filter(request -> request.startsWith(call)).findFirst().orElse(null);
    }

    /** A date as it stands in the server's JSON. */
    private static String date(long millis) {
        // Quoted ISO text, used both in the replies and in the checks on the bodies the sync
        // sends.
        return "\"" + iso(millis) + "\"";
    }

    @Test
    public void casesOfTheUserAreSavedAndOneTheServerNoLongerListsIsRemoved() throws Exception {
        off(() -> {
            // Case 9 and its update 90 exist only locally; the server's list does not name case 9.
            db.caseDao().insert(new Case(9, "Old", "s", "t", "x", 0));
            db.updateDao().insert(new CaseUpdate(90, "message", "t", "s", 0, 1, null, null, new Date(T), new Date(T), 9, "x"));
        });
        // The server lists cases 1 and 2, and case 1 carries organisation 7 with the
        // signature_name feature set to 1.
        replies.put("GET /api/v1/users/4/cases", "{\"id\":4,\"name\":\"Alex\",\"cases\":["
                + "{\"id\":1,\"title\":\"Purchase\",\"outstanding_updates\":2,\"organisation\":{\"id\":7,\"name\":\"Firm\","
                + "\"features\":{\"signature_name\":1}}},{\"id\":2,\"title\":\"Sale\",\"outstanding_updates\":3}]}");

        drawer.refreshCasesForUser(null);

        // Two cases remain, 1 and 2, so case 9 was removed.
        assertEquals(2, off(() -> db.caseDao().getAllCasesSync()).size());
        // Update 90 of the removed case is gone too.
        assertNull(off(() -> db.updateDao().getSyncUpdate(90)));
        assertEquals(7, (long) off(() -> db.informationDao().getSyncOrganisationForCase(1)).getId());
        assertEquals(1, off(() -> db.informationDao().getSyncOrganisationForCase(1)).getSignature_name());
    }

    @Test
    public void caseDataIsStoredAndNewerLocalEditsAreSentInstead() throws Exception {
        off(() -> {
            // Update 2 was completed here after the server's copy; questionnaires 21 and 22 were
            // answered here, 22 with a value that is not JSON.
            db.updateDao().insert(new CaseUpdate(2, "document", "t", "s", 0, 0, null, new Date(T + 9000),
                    new Date(T), new Date(T + 9000), 1, "x"));
            // The first value is questionnaire JSON and the second is not. Both questionnaires are
            // on update 2 and were updated at T+8000, after the server's T.
            String[] values = {"{\"name\":\"q\",\"questions\":[]}", "not json"};
            for (int i = 0; i < values.length; i++) {
                Questionnaires answered = new Questionnaires(21 + i, "q", 3, 2, 0, 0, null, new Date(T), new Date(T + 8000));
                answered.setValue(values[i]);
                db.questionnairesDao().insert(answered);
            }
        });
        // One freetext question with a tag and an empty value, stored under questionnaire 20.
        String question = "{\"id\":\"q1\",\"name\":\"q1\",\"type\":\"freetext\",\"tags\":[\"a\"],\"question\":\"Q?\",\"value\":{}}";
        // One witness for signature s1 on document 10, with an address object.
        String witness = "{\"id\":\"w1\",\"user_id\":5,\"document_id\":10,\"signature_id\":\"s1\",\"address\":{\"town\":\"Lewes\"}}";
        // Update 1 brings one document with signature s1 and witness w1, questionnaire 20 with one
        // question and a signature, and video call 30 dated in the past. Update 2 lists
        // questionnaires 22 and 21 at time T.
        replies.put("GET /api/v1/cases/1", "{\"id\":1,\"title\":\"Purchase\",\"outstanding_updates\":1,\"updates\":["
                + "{\"id\":1,\"type\":\"document\",\"todo\":1,\"created_at\":" + date(T) + ",\"updated_at\":" + date(T) + ","
                + "\"documents\":[{\"id\":10,\"filename\":\"c.pdf\",\"actions\":{\"signatures\":[{\"id\":\"s1\",\"user_id\":4}],"
                + "\"witnesses\":[" + witness + "]}}],"
                + "\"questionnaires\":[{\"id\":20,\"name\":\"Details\",\"update_id\":1,\"updated_at\":" + date(T)
                + ",\"questions\":[" + question + "],\"questionnaire_signatures\":[{\"id\":3,\"name\":\"Alex\",\"user_id\":4}]}],"
                + "\"videocalls\":[{\"id\":30,\"session_id\":\"x\",\"date\":\"2020-01-01\",\"end_time\":\"10:30\"}]},"
                + "{\"id\":2,\"type\":\"document\",\"todo\":1,\"created_at\":" + date(T) + ",\"updated_at\":" + date(T) + ","
                + "\"questionnaires\":[{\"id\":22,\"updated_at\":" + date(T) + "},{\"id\":21,\"name\":\"q\",\"update_id\":2,\"updated_at\":" + date(T) + "}]}]}");
        // Only these two PATCH paths get an answer.
        replies.put("PATCH /api/v1/updates/update/2", "{}");
        replies.put("PATCH /api/v1/questionnaires/update/21", "{}");

        drawer.refreshCaseDataForUser(null);

        long[] counts = off(() -> new long[]{
                db.documentDao().countNumberOfDocumentsForUpdate(1),
                db.documentDao().countRequiredSignaturesNumberForUpdate(1),
                db.witnessDao().countRequiredWitnessSignaturesNumberForUpdate(1),
                db.questionnairesDao().countNumberOfQuestionnairesForUpdate(1),
                db.questionsDao().getSyncQuestionsList(20).size(),
                db.videoCallDao().countEndedVideoCalls(1)});
        // Each count is 1: one document, one signature, one witness and one questionnaire on
        // update 1, one question on questionnaire 20, and one ended call.
        assertEquals("[1, 1, 1, 1, 1, 1]", java.util.Arrays.toString(counts));
        // Update 1 existed only on the server and is now stored.
        assertNotNull(off(() -> db.updateDao().getSyncUpdate(1)));

        // The local completion is kept and sent; the server's older copy does not overwrite it.
        assertEquals(0, off(() -> db.updateDao().getSyncUpdate(2)).getTodo());
        waitFor(() -> sent("PATCH /api/v1/updates/update/2") != null && sent("PATCH /api/v1/questionnaires/update/21") != null);
        // The body carries the local completion time T+9000 rather than the server's T.
        assertTrue(sent("PATCH /api/v1/updates/update/2"), sent("PATCH /api/v1/updates/update/2")
                .contains("\"completed_at\":" + date(T + 9000)));
        // The body carries the local edit time T+8000.
        assertTrue(sent("PATCH /api/v1/questionnaires/update/21"), sent("PATCH /api/v1/questionnaires/update/21")
                .contains("\"updated_at\":" + date(T + 8000)));

        // The case refresh after a refused save keeps the local completion too.
        drawer.refreshCaseData();
        assertEquals(0, off(() -> db.updateDao().getSyncUpdate(2)).getTodo());
    }
}
