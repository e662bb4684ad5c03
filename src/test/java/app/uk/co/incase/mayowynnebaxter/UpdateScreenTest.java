/*
 * Drives the real MessageActivity under Robolectric against a served HTTP stub and a database that
 * setUp seeds with login credentials and case 7, the case the preferences mark as selected. Each
 * test first stores one update and its documents, signatures, questionnaires or video call through
 * off. It then opens the activity with an intent naming that update's id and type, and reads the
 * views or the recorded requests once waitFor's condition holds. The helpers text and rows turn
 * views into strings, so each assertion compares plain text. VideoCallService.session is static,
 * so the video call test clears it before it opens the screen.
 */
package app.uk.co.incase.mayowynnebaxter;

import static app.uk.co.incase.mayowynnebaxter.Screens.call;
import static app.uk.co.incase.mayowynnebaxter.Screens.json;
import static app.uk.co.incase.mayowynnebaxter.Screens.off;
import static app.uk.co.incase.mayowynnebaxter.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.roommodel.Case;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.roommodel.Document;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentSignature;
import app.uk.co.incase.mayowynnebaxter.roommodel.LoginCredentials;
import app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires;
import app.uk.co.incase.mayowynnebaxter.roommodel.VideoCall;
import app.uk.co.incase.mayowynnebaxter.videocall.VideoCallService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The update screen through the real MessageActivity: what it shows, the rating, a reply with an
 * attachment, and joining a video call.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateScreenTest extends ServerScreenTest {

    /**
     * Computed once when the class loads, an hour before then. The screen renders it as "1 hour
     * ago", and the rating test uses it as the server-side time a local edit must be later than.
     */
    private static final Date CREATED = new Date(System.currentTimeMillis() - 3_600_000);

    @Before
    public void setUp() throws Exception {
        // The token matches the stored credentials, and case 7 matches the inserted case; the
        // reply upload is later checked for case_id 7.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString("LOGIN_TOKEN", "token-3").putLong("SELECTED_CASE_ID", 7).apply();
        // Database writes run through off, as every database call in these tests does.
        off(() -> {
            db.loginCredentialsDao().insert(new LoginCredentials(3, "ann@example.com", "token-3"));
            db.caseDao().insert(new Case(7, "Purchase of 1 High Street", "Purchase", "conveyancing", "Sam Law", 0));
        });
    }

    /**
     * Every update belongs to case 7, with the same title, a two-line summary and the same sender,
     * and is created and updated at CREATED. Only the id, type and rating vary, and the reply test
     * looks for the title "Contract ready" in the upload.
     */
    private static void insertUpdate(AppDatabase db, long id, String type, float rating) {
        db.updateDao().insert(new CaseUpdate(id, type, "Contract ready", "Please read\nand sign", rating, 1, null, null,
                CREATED, CREATED, 7, "Sam Law"));
    }

    /**
     * Each signature is tied to update 5. A null signedAt leaves the document unsigned, which the
     * list shows as "Tap to sign"; a set one shows the row as done.
     */
    private static DocumentSignature signature(String id, long documentId, Date signedAt) {
        DocumentSignature signature = new DocumentSignature();
        signature.setId(id);
        signature.setName("Ann Client");
        signature.setDocumentId(documentId);
        signature.setUpdateId(5);
        signature.setSigned_at(signedAt);
        return signature;
    }

    /**
     * The three extras select the update, its type and whether the reply controls show. setup()
     * takes the activity through creation to resumed and visible before it is returned.
     */
    private static MessageActivity open(long updateId, String type, boolean actions) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("MESSAGE_ID", updateId)
                .putExtra("MESSAGE_TYPE", type)
                .putExtra("SHOW_MESSAGE_ACTIONS", actions);
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "name: action (done)" for each row of the update's documents and questionnaires. */
    private static List<String> rows(RecyclerView list) {
        // Laid out at full height, as the scroll view lets it grow.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measured with no height limit and laid out at that full height, so the RecyclerView
        // creates a child for every item; with a short height getChildCount would count only the
        // rows that fit.
        list.layout(0, 0, 480, list.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Builds, for example, "contract.pdf: Tap to view (done)" when the completed icon is
            // visible, or "transfer.pdf: Tap to sign" when it is not.
            rows.add(((TextView) row.findViewById(R.id.document_filename)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.document_action_title)).getText()
                    + (row.findViewById(R.id.document_completed_icon).getVisibility() == View.VISIBLE ? " (done)" : ""));
        }
        return rows;
    }

    @Test
    public void updateShowsItsTextsDocumentsAndQuestionnaires() throws Exception {
        serve(Screens::caseLists);
        off(() -> {
            // Update 5 gets two documents, where 10 is signed and 11 is not, and two
            // questionnaires, where 20 has a completion date and 21 has none.
            insertUpdate(db, 5, "document", 3);
            db.documentDao().insert(new Document(5, 10, "contract.pdf", CREATED, CREATED, null));
            db.signatoriesDao().save(signature("s1", 10, new Date()));
            db.documentDao().insert(new Document(5, 11, "transfer.pdf", CREATED, CREATED, null));
            db.signatoriesDao().save(signature("s2", 11, null));
            db.questionnairesDao().insert(new Questionnaires(20, "Your details", 20, 5, 0, 0, new Date(), CREATED, CREATED));
            db.questionnairesDao().insert(new Questionnaires(21, "Bank details", 21, 5, 0, 0, null, CREATED, CREATED));
        });

        MessageActivity activity = open(5, "document", false);
        // The sender name is the first sign that the stored update has reached the views, so the
        // checks below wait on it.
        waitFor(() -> text(activity, R.id.tv_sender_name).equals("Sam Law"));
        assertEquals("Document", text(activity, R.id.tv_toolbar_title_message_type));
        assertEquals("Please read\nand sign", text(activity, R.id.tv_message_summary));
        // CREATED is an hour old, which the screen renders as "1 hour ago".
        assertEquals("1 hour ago", text(activity, R.id.tv_message_date));
        waitFor(() -> ((RatingBar) activity.findViewById(R.id.rb_rate_message)).getRating() == 3);

        RecyclerView items = activity.findViewById(R.id.rv_document_list);
        // Four items: the two documents and the two questionnaires of update 5.
        waitFor(() -> items.getAdapter().getItemCount() == 4);
        // Documents come before questionnaires, each in insertion order, and only the signed
        // document and the dated questionnaire are marked done.
        assertEquals(List.of("contract.pdf: Tap to view (done)", "transfer.pdf: Tap to sign",
                "Your details: Completed (done)", "Bank details: Tap to complete"), rows(items));
        // With SHOW_MESSAGE_ACTIONS false, the reply field and the send button are both gone.
        assertEquals(View.GONE, activity.findViewById(R.id.et_reply).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.send_button).getVisibility());
    }

    @Test
    public void newRatingIsKeptAsANewerLocalEdit() throws Exception {
        serve(Screens::caseLists);
        off(() -> insertUpdate(db, 5, "message", 2));
        MessageActivity activity = open(5, "message", false);
        RatingBar ratingBar = activity.findViewById(R.id.rb_rate_message);
        // The bar starts from the stored rating of 2.
        waitFor(() -> ratingBar.getRating() == 2);

        // A key press is a change by the user, as a tap is.
        ratingBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // DPAD_RIGHT raises the rating by one step here, from 2 to 3, and the wait lasts until
        // that value is stored for update 5.
        waitFor(() -> off(() -> db.updateDao().getSyncUpdate(5)).getRating() == 3);
        // Newer than the server's copy, so the next sync sends it.
        assertTrue(off(() -> db.updateDao().getSyncUpdate(5)).getUpdated_at().after(CREATED));
    }

    @Test
    public void replyIsSentWithItsAttachment() throws Exception {
        // Only the message create POST gets an answer, the new message id 40.
        serve(request -> call(request).startsWith("POST /api/v1/messages/create") ? json("{\"id\":40}") : null);
        off(() -> insertUpdate(db, 5, "message", 0));
        // The file sits in the cache dir, and its content "March payslip" is later looked for in
        // the multipart body.
        File file = new File(app.getCacheDir(), "payslip.txt");
        Files.write(file.toPath(), "March payslip".getBytes());

        MessageActivity activity = open(5, "message", true);
        waitFor(() -> text(activity, R.id.tv_sender_name).equals("Sam Law"));
        activity.findViewById(R.id.ib_action_attach_media).performClick();
        // Attach starts an ACTION_GET_CONTENT picker for a result, and the file's Uri is fed back
        // as the picked item.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        RecyclerView attachments = activity.findViewById(R.id.attachment_layout);
        // One attachment row appears, a TextView showing the file name.
        waitFor(() -> attachments.getChildCount() == 1);
        assertEquals("payslip.txt", ((TextView) attachments.getChildAt(0)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_reply)).setText("Here it is");
        activity.findViewById(R.id.send_button).performClick();
        // The reply field is emptied once sending has happened, so the last recorded request is
        // the upload.
        waitFor(() -> text(activity, R.id.et_reply).isEmpty());
        String upload = requests.get(requests.size() - 1);
        assertTrue(upload, upload.startsWith("POST /api/v1/messages/create"));
        assertTrue(upload, upload.contains("Here it is") && upload.contains("Contract ready")
                && upload.contains("filename=\"payslip.txt\"") && upload.contains("March payslip"));
        // The case_id form part carries 7, the selected case: a blank line ends the part's
        // headers, then the value follows on its own line.
        assertTrue(upload, upload.contains("name=\"case_id\"") && upload.contains("\r\n\r\n7\r\n"));
        // The attachment list is cleared after the send.
        assertEquals(0, attachments.getAdapter().getItemCount());
    }

    @Test
    public void videoCallUpdateJoinsAndHandsTheSessionOn() throws Exception {
        // The join call for video call 30 answers with an api key, a session id and a token.
        serve(request -> call(request).startsWith("GET /api/v1/videocall/30/session/join")
                ? json("{\"api_key\":\"key-1\",\"session_id\":\"session-30\",\"token\":\"call-token\"}") : null);
        off(() -> {
            insertUpdate(db, 6, "videocall", 0);
            VideoCall videoCall = new VideoCall();
            videoCall.setId(30);
            videoCall.setUpdate_id(6);
            videoCall.setSession_id("session-30");
            db.videoCallDao().insert(videoCall);
        });
        // The static session is cleared, so the wait below can pass only through this join.
        VideoCallService.session = null;

        MessageActivity activity = open(6, "videocall", false);
        assertEquals("Videocall", text(activity, R.id.tv_toolbar_title_message_type));
        View join = activity.findViewById(R.id.btn_join_video_call);
        // The join button shows once the stored call 30 is loaded for update 6.
        waitFor(() -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        waitFor(() -> VideoCallService.session != null);
        assertEquals("session-30", VideoCallService.session.getSession_id());
        assertEquals("call-token", VideoCallService.session.getToken());
        // The join is the first request the screen sends.
        assertTrue(requests.toString(), requests.get(0).startsWith("GET /api/v1/videocall/30/session/join"));
    }
}
