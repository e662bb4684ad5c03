package app.uk.co.incase.mayowynnebaxter.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.NetworkConfiguration;
import app.uk.co.incase.mayowynnebaxter.roommodel.Message;
import app.uk.co.incase.mayowynnebaxter.roommodel.Steps;
import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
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
 * The repositories' jobs against a MockWebServer standing in for the firm's server.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    private final MockWebServer server = new MockWebServer();
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private Context context;
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        // The repositories are process-wide singletons; each test starts them on its own app.
        for (Class<?> singleton : new Class<?>[]{Users.class, Messaging.class,
                Processes.class, Documents.class}) {
            forget(singleton, "instance");
        }
        forget(AppDatabase.class, "INSTANCE");
        server.start();
        NetworkConfiguration.INCASE_API_BASEURL = server.url("/").toString();
        context = RuntimeEnvironment.getApplication();
        db = AppDatabase.getDatabase(context);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        background.shutdown();
    }

    private static void forget(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Room refuses blocking queries on the main thread, which is the test thread here. */
    private <T> T off(Callable<T> work) throws Exception {
        return background.submit(work).get();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private RecordedRequest next() throws InterruptedException {
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        return request;
    }

    private static String iso(long millis) {
        return DateUtils.toISO8601UTC(new Date(millis));
    }

    @Test
    public void loginStoresTheCredentialsAndTokenAndARefusalReachesTheErrors() throws Exception {
        Users users = Users.getInstance(context);
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{}"));
        users.logMeIn("a@b.c", "wrong");
        await(() -> users.loginErrorsLiveData.getValue() != null);
        assertNull(off(users::getLoginCredentialsSync));

        server.enqueue(new MockResponse().setBody("{\"id\":4,\"email\":\"a@b.c\",\"token\":\"tok\"}"));
        users.logMeIn("a@b.c", "secret");
        await(() -> off(users::getLoginCredentialsSync) != null);
        assertEquals(4, off(users::getLoginCredentialsSync).id);
        assertEquals("tok", context.getSharedPreferences(context.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getString("LOGIN_TOKEN", null));
        next();
        RecordedRequest login = next();
        assertEquals("/api/v1/login", login.getPath());
        assertTrue(login.getBody().readUtf8().contains("\"password\":\"secret\""));
    }

    @Test
    public void messagesAreStoredAndANewerLocalReadIsSentBack() throws Exception {
        long hour = 3600_000L;
        long t = 1_700_000_000_000L;
        off(() -> {
            db.messageDao().insert(new Message(2, "s", "m", "x", 3, 1, new Date(t + 2 * hour),
                    new Date(t), new Date(t + 2 * hour)));
            return null;
        });
        server.enqueue(new MockResponse().setBody("[{\"id\":1,\"subject\":\"Hi\",\"message\":\"m\","
                + "\"sender_name\":\"Jo\",\"created_at\":\"" + iso(t + hour) + "\",\"updated_at\":\"" + iso(t + hour)
                + "\",\"user\":{\"id\":3,\"email\":\"jo@x\",\"name\":\"Jo\"},"
                + "\"attachments\":[{\"id\":9,\"type\":\"application/pdf\",\"filename\":\"p.pdf\"}]},"
                + "{\"id\":2,\"subject\":\"s\",\"message\":\"m\",\"sender_name\":\"x\",\"created_at\":\"" + iso(t)
                + "\",\"updated_at\":\"" + iso(t + hour) + "\",\"user\":{\"id\":3}}]"));
        server.enqueue(new MockResponse().setBody("{}"));

        Messaging.getInstance(context).refreshMessagingForCase(1, null);

        RecordedRequest fetch = next();
        // Only messages newer than the newest stored one are asked for.
        assertEquals("/api/v1/messages/case/1?createdAtDate=" + iso(t).replace(":", "%3A"), fetch.getPath());
        RecordedRequest push = next();
        assertEquals("PATCH /api/v1/messages/update/2", push.getMethod() + " " + push.getPath());
        assertTrue(push.getBody().readUtf8().contains(iso(t + 2 * hour)));
        await(() -> off(() -> db.messageDao().getSyncMessage(1)) != null);
        assertEquals("Hi", off(() -> db.messageDao().getSyncMessage(1)).getSubject());
        assertEquals(t + 2 * hour, off(() -> db.messageDao().getSyncMessage(2)).getUpdated_at().getTime());
    }

    @Test
    public void processesAreReplacedAndANewerLocalProcessIsSentBack() throws Exception {
        long t = 1_700_000_000_000L;
        off(() -> {
            db.processDao().insert(new app.uk.co.incase.mayowynnebaxter.roommodel.Process(2, 1, "Local", "a", 100,
                    new Date(t), new Date(t + 5000)));
            db.processDao().insert(new Steps("a", "Step A", "active", "", null, "", "", new ArrayList<>(),
                    "check", 2, 1));
            db.processDao().insert(new Steps("old", "Gone", "active", "", null, "", "", null, "check", 1, 1));
            return null;
        });
        String step = "{\"id\":\"s1\",\"name\":\"Searches\",\"stage\":\"active\",\"children\":[\"s2\"]}";
        server.enqueue(new MockResponse().setBody("[{\"id\":1,\"name\":\"Buying\",\"case_id\":1,\"process_id\":100,"
                + "\"start_step\":\"s1\",\"created_at\":\"" + iso(t) + "\",\"updated_at\":\"" + iso(t) + "\",\"steps\":[" + step + "]},"
                + "{\"id\":2,\"name\":\"Server\",\"case_id\":1,\"process_id\":100,\"created_at\":\"" + iso(t)
                + "\",\"updated_at\":\"" + iso(t) + "\",\"steps\":[]}]"));
        server.enqueue(new MockResponse().setBody("{}"));

        Processes.getInstance(context).refreshProcessForCase(1);

        assertEquals("/api/v1/processes/case/1", next().getPath());
        RecordedRequest push = next();
        assertEquals("PATCH /api/v1/processes/update/2", push.getMethod() + " " + push.getPath());
        String body = push.getBody().readUtf8();
        assertTrue(body, body.contains("\"id\":\"a\"") && body.contains("\"case_id\":1"));
        assertFalse(body, body.contains("caseId") || body.contains("processId"));
        await(() -> off(() -> db.processDao().getSyncProcess(1)) != null);
        assertEquals("[s2]", off(() -> db.processDao().getAllSyncProcessStepsForCase(1)).get(0).getChildren().toString());
        assertEquals(1, off(() -> db.processDao().getAllSyncProcessStepsForCase(1)).size());
        assertEquals("Local", off(() -> db.processDao().getSyncProcess(2)).getName());
    }

    @Test
    public void aDocumentDownloadPostsItsFilePath() throws Exception {
        server.enqueue(new MockResponse().setBody("%PDF-1.4 contract"));
        Documents documents = Documents.getInstance(context);

        documents.retrieveDocument(5, null, true);

        await(() -> documents.pdfFilePath.getValue() != null);
        assertEquals("/api/v1/documents/5/file", next().getPath());
        assertEquals("%PDF-1.4 contract", new String(Files.readAllBytes(new File(documents.pdfFilePath.getValue()).toPath())));
    }
}
