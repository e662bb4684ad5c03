/*
 * Shows a signature pad, then sends the drawn signature with its signing time and time zone to the
 * server for either a document or a questionnaire. A non-zero DOCUMENT_ID picks the document path.
 * onCreate reads the ids from the Intent and starts observing the matching local signature row,
 * which sign updates after a successful upload. The sign button is enabled only while the pad
 * reports a drawing. A non-success reply or an I/O error brings the screen back with a message so
 * the user can retry.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentSignature;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionnaireSignature;
import app.uk.co.incase.mayowynnebaxter.utilities.ApiUtils;
import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;

import butterknife.ButterKnife;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

import timber.log.Timber;

/**
 * Captures one signature and uploads it as a PNG: SIGNATURE_ID of the document DOCUMENT_ID, or
 * of the questionnaire QUESTIONNAIRE_ID. Once the server has it, the signature is kept as signed
 * locally, so the lists show it.
 */
public class SignatureCaptureActivity extends AppCompatActivity {
    Button signButton;
    SignaturePad signaturePad;
    ImageView clearSignaturePad;
    ProgressBar signProgressBar;
    TextView signAboveTextView;

    /**
     * Zero when no DOCUMENT_ID extra was given, and that zero selects the questionnaire path in
     * every branch of this class.
     */
    private long documentId;
    private long questionnaireId;
    /**
     * Compared as text against both signature kinds; numeric questionnaire ids are converted with
     * String.valueOf before comparing.
     */
    private String signatureId;
    /**
     * Set by the LiveData observer in onCreate, so it holds nothing until the matching row has
     * been delivered.
     */
    private DocumentSignature documentSignature;
    private QuestionnaireSignature questionnaireSignature;
    private AppDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_capture);
        ButterKnife.bind(this);
        documentId = getIntent().getLongExtra("DOCUMENT_ID", 0);
        questionnaireId = getIntent().getLongExtra("QUESTIONNAIRE_ID", 0);
        signatureId = getIntent().getStringExtra("SIGNATURE_ID");
        db = AppDatabase.getDatabase(this);

        // A non-zero document id picks the document branch; otherwise the questionnaire id is
        // used, even when it is also zero.
        if (documentId != 0) {
            db.signatoriesDao().getSignatoriesForDocument(documentId).observe(this, signatures -> {
                for (DocumentSignature signature : signatures) {
                    // If several rows match, the last one wins, and each new emission replaces the
                    // held object, so sign works on the newest copy.
                    if (signature.getId().equals(signatureId)) {
                        documentSignature = signature;
                    }
                }
            });
        } else {
            db.questionnairesDao().getQuestionnaireSignaturesLiveData(questionnaireId).observe(this, signatures -> {
                for (QuestionnaireSignature signature : signatures) {
                    if (String.valueOf(signature.getId()).equals(signatureId)) {
                        questionnaireSignature = signature;
                    }
                }
            });
        }

        // onSigned enables the button and onClear disables it, so signing is possible only while
        // the pad holds a drawing.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                signButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                signButton.setEnabled(false);
            }
        });
        clearSignaturePad.setOnClickListener(v -> signaturePad.clear());
        signButton.setOnClickListener(v -> sign());
    }

    /**
     * The upload and the local write run off the main thread; the screen closes once both are
     * done.
     */
    private void sign() {
        signProgressBar.setVisibility(View.VISIBLE);
        signButton.setEnabled(false);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Quality 100 is ignored for PNG, which is lossless; the whole image is held in memory as
        // bytes.
        signaturePad.getSignatureBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        // Sent as the form field signature with the file name signature.png.
        MultipartBody.Part signature = MultipartBody.Part.createFormData("signature", "signature.png",
                RequestBody.create(MediaType.parse("image/png"), png.toByteArray()));
        // The same instant is sent to the server and, for documents, written locally, so both
        // carry the same signed_at.
        Date signedAt = new Date();
        RequestBody signedAtPart = ApiUtils.createPartFromString(DateUtils.toISO8601UTC(signedAt));
        // Sent alongside the UTC time as a zone id such as Europe/London.
        RequestBody timeZonePart = ApiUtils.createPartFromString(TimeZone.getDefault().getID());
        RequestBody signatureIdPart = ApiUtils.createPartFromString(signatureId);

        // An empty token is used when none is stored, and the request is still built and sent.
        String token = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("LOGIN_TOKEN", "");
        IncaseApiClient client = IncaseApiClient.getAuthorizedInstance(token, false);
        Call<JsonObject> call = documentId != 0
                ? client.getDocumentsApi().signDocument(signature, signedAtPart, timeZonePart, signatureIdPart, documentId)
                : client.getQuestionnaireApi().signQuestionnaire(signature, signedAtPart, timeZonePart, signatureIdPart, questionnaireId);
        // A fresh single-thread executor is made per tap. Calling shutdown right after execute
        // lets the queued task finish and then releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // Only a 2xx status counts as success; any other status falls through to
                // signingFailed.
                if (call.execute().isSuccessful()) {
                    if (documentId != 0) {
                        // Writes the same signedAt that was sent to the server into the observed
                        // row, then saves it so the document lists see it as signed.
                        documentSignature.setSigned_at(signedAt);
                        db.signatoriesDao().save(documentSignature);
                    } else {
                        // Questionnaire signatures keep only a signed flag, not a time.
                        questionnaireSignature.setSigned(true);
                        db.questionnairesDao().insertQuestionnaireSignature(questionnaireSignature);
                    }
                    // UI work goes through runOnUiThread because this runs on the executor thread;
                    // the return skips the failure path below.
                    runOnUiThread(this::finish);
                    return;
                }
            } catch (IOException e) {
                // An I/O error is logged and then handled like a refused request.
                Timber.e(e);
            }
            runOnUiThread(this::signingFailed);
        });
        executor.shutdown();
    }

    /**
     * Undoes the busy state set by sign. The pad is not cleared, so the same drawing can be sent
     * again.
     */
    private void signingFailed() {
        signProgressBar.setVisibility(View.GONE);
        signButton.setEnabled(true);
        Toast.makeText(this, R.string.signing_failed, Toast.LENGTH_LONG).show();
    }
}
