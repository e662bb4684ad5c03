/*
 * Runs the refresh jobs of the Messaging and Processes repositories against the MockWebServer. The
 * server hands out queued responses in the order the requests arrive. The two sync tests store a
 * row whose updated_at is later than the server's, then queue the fetch reply followed by a reply
 * for the PATCH the job sends back. next reads the requests in order, and stored rows are checked
 * through off once waitFor's condition holds.
 */
package app.uk.co.incase.mayowynnebaxter.repositories;

import static app.uk.co.incase.mayowynnebaxter.Screens.iso;
import static app.uk.co.incase.mayowynnebaxter.Screens.off;
import static app.uk.co.incase.mayowynnebaxter.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import app.uk.co.incase.mayowynnebaxter.ServerScreenTest;
import app.uk.co.incase.mayowynnebaxter.roommodel.Message;
import app.uk.co.incase.mayowynnebaxter.roommodel.Steps;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The repositories' jobs against a MockWebServer standing in for the firm's server.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest extends ServerScreenTest {

    private RecordedRequest next() throws InterruptedException {
        // takeRequest waits up to 10 seconds and returns null on timeout, which the assert turns
        // into a clear failure.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        return request;
    }

    @Test
    public void messagesAreStoredAndANewerLocalReadIsSentBack() throws Exception {
        long hour = 3600_000L;
        long t = 1_700_000_000_000L;
        // Message 2 is stored with created time t and updated time t+2h. t is the newest created
        // time stored, so it becomes the fetch's lower bound.
        off(() -> db.messageDao().insert(new Message(2, "s", "m", "x", 3, 1, new Date(t + 2 * hour),
                new Date(t), new Date(t + 2 * hour))));
        // The server sends a new message 1 with a user and an attachment, and message 2 updated at
        // t+1h, older than the local t+2h.
        server.enqueue(new MockResponse().setBody("[{\"id\":1,\"subject\":\"Hi\",\"message\":\"m\","
                + "\"sender_name\":\"Jo\",\"created_at\":\"" + iso(t + hour) + "\",\"updated_at\":\"" + iso(t + hour)
                + "\",\"user\":{\"id\":3,\"email\":\"jo@x\",\"name\":\"Jo\"},"
                + "\"attachments\":[{\"id\":9,\"type\":\"application/pdf\",\"filename\":\"p.pdf\"}]},"
                + "{\"id\":2,\"subject\":\"s\",\"message\":\"m\",\"sender_name\":\"x\",\"created_at\":\"" + iso(t)
                + "\",\"updated_at\":\"" + iso(t + hour) + "\",\"user\":{\"id\":3}}]"));
        // This answers the PATCH that pushes the local message 2.
        server.enqueue(new MockResponse().setBody("{}"));

        Messaging.getInstance(app).refreshMessagingForCase(1, null);

        // The query's colons are percent-encoded as %3A.
        RecordedRequest fetch = next();
        // Only messages newer than the newest stored one are asked for.
        assertEquals("/api/v1/messages/case/1?createdAtDate=" + iso(t).replace(":", "%3A"), fetch.getPath());
        RecordedRequest push = next();
        assertEquals("PATCH /api/v1/messages/update/2", push.getMethod() + " " + push.getPath());
        // The pushed body carries the local time t+2h.
        assertTrue(push.getBody().readUtf8().contains(iso(t + 2 * hour)));
        waitFor(() -> off(() -> db.messageDao().getSyncMessage(1)) != null);
        assertEquals("Hi", off(() -> db.messageDao().getSyncMessage(1)).getSubject());
        // The server's older t+1h does not overwrite the local updated_at.
        assertEquals(t + 2 * hour, off(() -> db.messageDao().getSyncMessage(2)).getUpdated_at().getTime());
    }

    @Test
    public void aMessageWithNoUserIsStoredAnEmptyRefreshDismissesItsDialogAndDeletingClearsMessages() throws Exception {
        String t = iso(1_700_000_000_000L);
        // The message has no user, sender or body, and is still stored.
        server.enqueue(new MockResponse().setBody("[{\"id\":1,\"subject\":\"Hi\",\"created_at\":\"" + t
                + "\",\"updated_at\":\"" + t + "\"}]"));
        // The second refresh receives an empty list.
        server.enqueue(new MockResponse().setBody("[]"));
        Messaging messaging = Messaging.getInstance(app);
        // The dialog is built on a set-up activity so that show() has a window to attach to.
        Dialog dialog = new Dialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();

        messaging.refreshMessagingForCase(1, null);
        waitFor(() -> off(() -> db.messageDao().getSyncMessage(1)) != null);
        // Only this refresh gets the dialog, and with the empty list it dismisses it.
        messaging.refreshMessagingForCase(1, dialog);
        waitFor(() -> !dialog.isShowing());

        // deleteAllData removes the stored message.
        messaging.deleteAllData();
        waitFor(() -> off(() -> db.messageDao().getSyncMessage(1)) == null);
    }

    @Test
    public void processesAreReplacedAndANewerLocalProcessIsSentBack() throws Exception {
        long t = 1_700_000_000_000L;
        off(() -> {
            // Process 2 is stored locally with the name "Local", updated at t+5000, later than the
            // server's t. Step "a" goes with it, and a step "old" is stored as well.
            db.processDao().insert(new app.uk.co.incase.mayowynnebaxter.roommodel.Process(2, 1, "Local", "a", 100,
                    new Date(t), new Date(t + 5000)));
            db.processDao().insert(new Steps("a", "Step A", "active", "", null, "", "", new ArrayList<>(),
                    "check", 2, 1));
            db.processDao().insert(new Steps("old", "Gone", "active", "", null, "", "", null, "check", 1, 1));
        });
        String step = "{\"id\":\"s1\",\"name\":\"Searches\",\"stage\":\"active\",\"children\":[\"s2\"]}";
        // The server sends process 1 with step s1, whose child is s2, and process 2 named "Server"
        // at time t with no steps.
        server.enqueue(new MockResponse().setBody("[{\"id\":1,\"name\":\"Buying\",\"case_id\":1,\"process_id\":100,"
                + "\"start_step\":\"s1\",\"created_at\":\"" + iso(t) + "\",\"updated_at\":\"" + iso(t) + "\",\"steps\":[" + step + "]},"
                + "{\"id\":2,\"name\":\"Server\",\"case_id\":1,\"process_id\":100,\"created_at\":\"" + iso(t)
                + "\",\"updated_at\":\"" + iso(t) + "\",\"steps\":[]}]"));
        server.enqueue(new MockResponse().setBody("{}"));

        Processes.getInstance(app).refreshProcessForCase(1);

        assertEquals("/api/v1/processes/case/1", next().getPath());
        RecordedRequest push = next();
        assertEquals("PATCH /api/v1/processes/update/2", push.getMethod() + " " + push.getPath());
        String body = push.getBody().readUtf8();
        // The pushed process includes its step "a" and uses the snake_case key case_id.
        assertTrue(body, body.contains("\"id\":\"a\"") && body.contains("\"case_id\":1"));
        assertTrue(body, body.contains("\"name\":\"Local\"") && body.contains(iso(t + 5000)));
        // No camelCase keys appear in the body.
        assertFalse(body, body.contains("caseId") || body.contains("processId"));
        waitFor(() -> off(() -> db.processDao().getSyncProcess(1)) != null);
        // The children list arrives as ["s2"] and is stored intact.
        assertEquals("[s2]", off(() -> db.processDao().getAllSyncStepsForProcess(1)).get(0).getChildren().toString());
        // Process 1 ends with the single step s1; the step stored before the sync is gone.
        assertEquals(1, off(() -> db.processDao().getAllSyncStepsForProcess(1)).size());
        // The newer local name is kept over the server's "Server".
        assertEquals("Local", off(() -> db.processDao().getSyncProcess(2)).getName());
    }
}
