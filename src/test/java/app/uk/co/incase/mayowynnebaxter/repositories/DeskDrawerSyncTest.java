package app.uk.co.incase.mayowynnebaxter.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.NetworkConfiguration;
import app.uk.co.incase.mayowynnebaxter.roommodel.Case;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.roommodel.LoginCredentials;
import app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires;
import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DeskDrawer's case syncs against a MockWebServer that answers by path.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskDrawerSyncTest {

    private static final long T = 1_700_000_000_000L;
    private final MockWebServer server = new MockWebServer();
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    /** Response bodies by "METHOD path"; the bodies the app sent, by the same key. */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, String> sent = new ConcurrentHashMap<>();
    private AppDatabase db;
    private DeskDrawer drawer;

    @Before
    public void setUp() throws Exception {
        for (Class<?> singleton : new Class<?>[]{DeskDrawer.class, AppDatabase.class}) {
            Field f = singleton.getDeclaredField(singleton == AppDatabase.class ? "INSTANCE" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String key = request.getMethod() + " " + request.getPath().replaceAll("\\?.*", "");
                sent.put(key, request.getBody().readUtf8());
                String body = replies.get(key);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        NetworkConfiguration.INCASE_API_BASEURL = server.url("/").toString();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString("LOGIN_TOKEN", "tok").putLong("SELECTED_CASE_ID", 1).commit();
        db = AppDatabase.getDatabase(context);
        drawer = DeskDrawer.getInstance(context);
        off(() -> {
            db.loginCredentialsDao().insert(new LoginCredentials(4, "a@b.c", "tok"));
            return null;
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        background.shutdown();
    }

    /** Room refuses blocking queries on the main thread, which is the test thread here. */
    private <T> T off(Callable<T> work) throws Exception {
        return background.submit(work).get();
    }

    private static String iso(long millis) {
        return "\"" + DateUtils.toISO8601UTC(new Date(millis)) + "\"";
    }

    @Test
    public void casesOfTheUserAreSavedAndOneTheServerNoLongerListsIsRemoved() throws Exception {
        off(() -> {
            db.caseDao().insert(new Case(9, "Old", "s", "t", "x", 0));
            db.updateDao().insert(new CaseUpdate(90, "message", "t", "s", 0, 1, null, null, new Date(T), new Date(T), 9, "x"));
            return null;
        });
        replies.put("GET /api/v1/users/4/cases", "{\"id\":4,\"name\":\"Alex\",\"cases\":["
                + "{\"id\":1,\"title\":\"Purchase\",\"outstanding_updates\":2,\"organisation\":{\"id\":7,\"name\":\"Firm\","
                + "\"features\":{\"signature_name\":1}}},{\"id\":2,\"title\":\"Sale\",\"outstanding_updates\":3}]}");

        drawer.refreshCasesForUser(null);

        assertEquals(2, off(() -> db.caseDao().getAllCasesSync()).size());
        assertNull(off(() -> db.updateDao().getSyncUpdate(90)));
        assertEquals(7, (long) off(() -> db.informationDao().getSyncOrganisationForCase(1)).getId());
        assertEquals(1, off(() -> db.informationDao().getSyncOrganisationForCase(1)).getSignature_name());
    }

    @Test
    public void caseDataIsStoredAndNewerLocalEditsAreSentInstead() throws Exception {
        off(() -> {
            // Update 2 was completed here after the server's copy; questionnaire 21 was answered here.
            db.updateDao().insert(new CaseUpdate(2, "document", "t", "s", 0, 0, null, new Date(T + 9000),
                    new Date(T), new Date(T + 9000), 1, "x"));
            Questionnaires answered = new Questionnaires(21, "q", 3, 2, 0, 0, null, new Date(T), new Date(T + 8000));
            answered.setValue("{\"name\":\"q\",\"questions\":[]}");
            db.questionnairesDao().insert(answered);
            return null;
        });
        String question = "{\"id\":\"q1\",\"name\":\"q1\",\"type\":\"freetext\",\"tags\":[\"a\"],\"question\":\"Q?\",\"value\":{}}";
        String witness = "{\"id\":\"w1\",\"user_id\":5,\"document_id\":10,\"signature_id\":\"s1\",\"address\":{\"town\":\"Lewes\"}}";
        replies.put("GET /api/v1/cases/1", "{\"id\":1,\"title\":\"Purchase\",\"outstanding_updates\":1,\"updates\":["
                + "{\"id\":1,\"type\":\"document\",\"todo\":1,\"created_at\":" + iso(T) + ",\"updated_at\":" + iso(T) + ","
                + "\"documents\":[{\"id\":10,\"filename\":\"c.pdf\",\"actions\":{\"signatures\":[{\"id\":\"s1\",\"user_id\":4}],"
                + "\"witnesses\":[" + witness + "]}}],"
                + "\"questionnaires\":[{\"id\":20,\"name\":\"Details\",\"update_id\":1,\"updated_at\":" + iso(T)
                + ",\"questions\":[" + question + "],\"questionnaire_signatures\":[{\"id\":3,\"name\":\"Alex\",\"user_id\":4}]}],"
                + "\"videocalls\":[{\"id\":30,\"session_id\":\"x\",\"date\":\"2020-01-01\",\"end_time\":\"10:30\"}]},"
                + "{\"id\":2,\"type\":\"document\",\"todo\":1,\"created_at\":" + iso(T) + ",\"updated_at\":" + iso(T) + ","
                + "\"questionnaires\":[{\"id\":21,\"name\":\"q\",\"update_id\":2,\"updated_at\":" + iso(T) + "}]}]}");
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
        assertEquals("[1, 1, 1, 1, 1, 1]", java.util.Arrays.toString(counts));
        assertNotNull(off(() -> db.updateDao().getSyncUpdate(1)));

        // The local completion is kept and sent; the server's older copy does not overwrite it.
        assertEquals(0, off(() -> db.updateDao().getSyncUpdate(2)).getTodo());
        for (int i = 0; i < 500 && sent.size() < 3; i++) {
            Thread.sleep(10);
        }
        assertTrue(sent.get("PATCH /api/v1/updates/update/2"), sent.get("PATCH /api/v1/updates/update/2")
                .contains("\"completed_at\":" + iso(T + 9000)));
        assertTrue(sent.get("PATCH /api/v1/questionnaires/update/21"), sent.get("PATCH /api/v1/questionnaires/update/21")
                .contains("\"updated_at\":" + iso(T + 8000)));
    }
}
