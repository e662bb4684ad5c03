/*
 * Exercises the document and questionnaire screens end to end under Robolectric, against the mock
 * web server and database from ServerScreenTest. Each test seeds rows through the DAOs wrapped in
 * the off helper, whose return value also serves for reads. It then queues server responses in the
 * order the screen will request them and starts an activity. It waits with waitFor until a visible
 * result appears, then checks the recorded requests and the stored rows. The document and
 * questionnaire signing tests share the sign helper.
 */
package app.uk.co.incase.mayowynnebaxter;

import static app.uk.co.incase.mayowynnebaxter.Screens.off;
import static app.uk.co.incase.mayowynnebaxter.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.uk.co.incase.mayowynnebaxter.otp.OTPActivity;
import app.uk.co.incase.mayowynnebaxter.roommodel.Document;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentOption;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentSignature;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionnaireSignature;
import app.uk.co.incase.mayowynnebaxter.roommodel.Witness;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentScreensTest extends ServerScreenTest {
    /**
     * Must match the authority of the content URI that the viewer intent carries.
     */
    private static final String FILE_PROVIDER = "app.uk.co.incase.mayowynnebaxter.fileprovider";

    /**
     * Saves one signatory row for a document under update 9; a null signedAt leaves it unsigned,
     * which the party list shows as not signed.
     */
    private void signatory(long documentId, String id, String name, Date signedAt) throws Exception {
        DocumentSignature signature = new DocumentSignature();
        signature.setId(id);
        signature.setName(name);
        signature.setDocumentId(documentId);
        signature.setUpdateId(9);
        signature.setSigned_at(signedAt);
        off(() -> db.signatoriesDao().save(signature));
    }

    /**
     * Reads an adapter row through its toString, in the form name: signed or name: not signed.
     */
    private static String row(ListView list, int position) {
        return list.getAdapter().getItem(position).toString();
    }

    /**
     * Not fully signed by default; the download test overrides this with true.
     */
    private static Intent documentIntent(long documentId) {
        return new Intent().putExtra("DOCUMENT_ID", documentId).putExtra("IS_FULLY_SIGNED", false);
    }

    /** Signs on the pad and presses sign; the server accepts the upload. */
    private RecordedRequest sign(SignatureCaptureActivity activity) throws Exception {
        // The sign button stays disabled until the pad holds a signature.
        assertFalse(activity.signButton.isEnabled());
        activity.signaturePad.setSignatureBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        assertTrue(activity.signButton.isEnabled());
        // Queued before the click, so the upload gets an empty JSON success.
        server.enqueue(new MockResponse().setBody("{}"));
        activity.signButton.performClick();
        // Finishing marks the upload as done; only then is the recorded request taken.
        waitFor(activity::isFinishing);
        return server.takeRequest();
    }

    @Test
    public void aDocumentIsDownloadedHandedToAViewerAndMarkedRead() throws Exception {
        // Document 12 belongs to update 9, the id the read count is asked for later.
        off(() -> db.documentDao().insert(new Document(9, 12, "contract.pdf", new Date(), new Date(), null)));
        DocumentOption option = new DocumentOption();
        option.setId("o1");
        option.setDocumentId(12);
        option.setName("I have read the contract");
        off(() -> db.documentDao().insert(option));
        // Two responses in request order: the file bytes, then the reply to marking it read.
        server.enqueue(new MockResponse().setBody("%PDF-1.4 contract"));
        server.enqueue(new MockResponse().setBody("{}"));
        // Fully signed, so the sign button is expected to be hidden at the end.
        Intent intent = documentIntent(12).putExtra("IS_FULLY_SIGNED", true);
        ViewDocumentActivity activity = Robolectric.buildActivity(ViewDocumentActivity.class, intent).setup().get();

        // The started intent wraps the viewer intent in EXTRA_INTENT.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals(FILE_PROVIDER, view.getData().getAuthority());
        // The URI's last segment names the downloaded file in the app's files directory, which
        // must hold exactly the served bytes.
        File file = new File(app.getFilesDir(), view.getData().getLastPathSegment());
        assertEquals("%PDF-1.4 contract", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Requests come out in the order sent: the download first, then the PATCH that stamps
        // read_at.
        assertEquals("/api/v1/documents/12/file", server.takeRequest().getPath());
        RecordedRequest read = server.takeRequest();
        assertEquals("PATCH /api/v1/documents/update/12 HTTP/1.1", read.getRequestLine());
        assertTrue(read.getBody().readUtf8().contains("read_at"));
        // Exactly one document of update 9 now counts as read.
        assertEquals(1, off(() -> db.documentDao().countNumberOfReadDocumentsForUpdate(9)).longValue());
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_document_options)).getText().toString()
                .equals("Options: I have read the contract"));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_sign_document).getVisibility());
    }

    @Test
    public void aChosenPartyGoesOnToViewAndSignTheDocument() throws Exception {
        // The first signatory has signed and the second has not, which gives rows reading signed
        // and not signed.
        signatory(10, "s1", "Alice", new Date());
        signatory(10, "s2", "Bob", null);
        PartySelectionActivity activity = Robolectric.buildActivity(PartySelectionActivity.class, documentIntent(10)).setup().get();
        ListView parties = activity.findViewById(R.id.party_list);
        waitFor(() -> parties.getAdapter() != null && parties.getAdapter().getCount() == 2);
        assertEquals("Alice: signed", row(parties, 0));
        assertEquals("Bob: not signed", row(parties, 1));

        // Clicking position 1 picks the unsigned signatory, whose id s2 is passed on with the
        // document id.
        parties.performItemClick(null, 1, 1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDocumentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10, next.getLongExtra("DOCUMENT_ID", 0));
        assertEquals("s2", next.getStringExtra("SIGNATURE_ID"));
    }

    @Test
    public void theWitnessDetailsAreSentAndKeptBeforeTheDocument() throws Exception {
        signatory(11, "s3", "Bob", null);
        // Witness w1 is stored for document 11 and user 3, the pair used later to read it back,
        // and is tied to signature s3.
        off(() -> db.witnessDao().insert(new Witness("w1", null, null, null, "{}", "Witness of Bob", 11, 9, 3, "s3", null)));
        // The details response fills the name field, which the wait below watches.
        server.enqueue(new MockResponse().setBody("{\"id\":\"w1\",\"name\":\"Wendy\",\"email\":\"w@example.com\",\"telephone_number\":\"0100\"}"));
        Intent intent = documentIntent(11).putExtra("IS_TR1_DOCUMENT", true);
        OTPActivity activity = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.et_witness_name);
        waitFor(() -> "Wendy".equals(name.getText().toString()));
        assertEquals("Witness: Witness of Bob", ((TextView) activity.findViewById(R.id.tv_witness)).getText().toString());
        RecordedRequest details = server.takeRequest();
        assertEquals("/api/v1/witness/details/w1", details.getPath());
        // The details call carries the token-1 bearer token.
        assertEquals("Bearer token-1", details.getHeader("Authorization"));

        ((EditText) activity.findViewById(R.id.et_witness_email)).setText("wendy@example.com");
        // Reply for the witness update PATCH that the button click sends.
        server.enqueue(new MockResponse().setBody("{}"));
        activity.findViewById(R.id.btn_send_witness_details).performClick();
        waitFor(activity::isFinishing);

        RecordedRequest patch = server.takeRequest();
        assertEquals("PATCH /api/v1/witness/w1/update HTTP/1.1", patch.getRequestLine());
        String body = patch.getBody().readUtf8();
        // The body keeps the server-supplied name alongside the newly typed email.
        assertTrue(body, body.contains("\"email\":\"wendy@example.com\"") && body.contains("\"name\":\"Wendy\""));
        // The new email is also written to the local witness row.
        assertEquals("wendy@example.com", off(() -> db.witnessDao().getWitnessByDocumentIdAndUserIdSync(11, 3)).getEmail());
        // Afterwards the document viewer opens for signature s3.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDocumentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s3", next.getStringExtra("SIGNATURE_ID"));
    }

    @Test
    public void aDocumentSignatureIsUploadedAndKeptAsSigned() throws Exception {
        signatory(10, "s2", "Bob", null);
        Intent intent = documentIntent(10).putExtra("SIGNATURE_ID", "s2");
        SignatureCaptureActivity activity = Robolectric.buildActivity(SignatureCaptureActivity.class, intent).setup().get();

        RecordedRequest upload = sign(activity);

        // Posted to the document's sign endpoint as multipart, with the pad image as signature.png
        // and the signature id s2 as a field.
        assertEquals("/api/v1/documents/sign/10", upload.getPath());
        String body = upload.getBody().readUtf8();
        assertTrue(body.contains("name=\"signature\"; filename=\"signature.png\""));
        assertTrue(body.contains("name=\"document_signature_id\"") && body.contains("s2"));
        // The stored signatory now has a signing time.
        assertNotNull(off(() -> db.signatoriesDao().getSyncSignatoriesForDocument(10)).get(0).getSigned_at());
    }

    @Test
    public void aQuestionnaireSignatureIsChosenUploadedAndShownAsSigned() throws Exception {
        // Questionnaire 50 with one unsigned signature.
        QuestionnaireSignature signature = new QuestionnaireSignature();
        signature.setId(7);
        signature.setName("Carol");
        signature.setQuestionnaire_id(50);
        off(() -> db.questionnairesDao().insertQuestionnaireSignature(signature));
        // MESSAGE_ID carries the questionnaire id 50 as a long.
        QuestionnairePartySelectionActivity parties = Robolectric.buildActivity(QuestionnairePartySelectionActivity.class,
                new Intent().putExtra("MESSAGE_ID", 50L)).setup().get();
        ListView list = parties.findViewById(R.id.party_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Carol: not signed", row(list, 0));

        list.performItemClick(null, 0, 0);
        // The intent the list starts is replayed into SignatureCaptureActivity, so the capture
        // screen gets exactly the extras that the selection chose.
        Intent capture = shadowOf(parties).getNextStartedActivity();
        SignatureCaptureActivity activity = Robolectric.buildActivity(SignatureCaptureActivity.class, capture).setup().get();
        RecordedRequest upload = sign(activity);

        // The questionnaire path posts to its own sign endpoint, with signature id, completion
        // time and timezone fields.
        assertEquals("/api/v1/questionnaires/sign/50", upload.getPath());
        String body = upload.getBody().readUtf8();
        assertTrue(body.contains("name=\"questionnaire_signature_id\"") && body.contains("name=\"completed_at\"")
                && body.contains("name=\"timezone\""));
        // The list still on screen turns to signed after the upload.
        waitFor(() -> row(list, 0).equals("Carol: signed"));
    }
}
