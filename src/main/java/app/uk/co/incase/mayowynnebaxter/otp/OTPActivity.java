/*
 * Screen where the user enters or corrects the contact details of a document's witness and sends
 * them to the server before the document opens. On creation it either forwards at once to
 * ViewDocumentActivity, or watches the document's signatures and takes the first signature whose
 * witness lookup returns a row. It fills the form from that row, then refreshes the form from the
 * server in the background. Sending patches the server on a worker thread; on success it rewrites
 * the local witness row and opens the document, and on any failure it re-enables the button and
 * shows a toast. The fields witness and signatureId stay null until a witness is found, and both
 * sending and openDocument read them.
 */
package app.uk.co.incase.mayowynnebaxter.otp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.ViewDocumentActivity;
import app.uk.co.incase.mayowynnebaxter.apimodel.witness.WitnessDetailsDto;
import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;
import app.uk.co.incase.mayowynnebaxter.networking.WitnessApi;
import app.uk.co.incase.mayowynnebaxter.repositories.DeskDrawer;
import app.uk.co.incase.mayowynnebaxter.repositories.Signatories;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentSignature;
import app.uk.co.incase.mayowynnebaxter.roommodel.Witness;
import app.uk.co.incase.mayowynnebaxter.witness.WitnessDetails;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Opened for a document with witnesses (DOCUMENT_ID): shows the witness of the document's
 * signatory with the details the server holds, sends the witness's details as entered, keeps them
 * locally and goes on to the document. A fully signed document goes straight on.
 */
public class OTPActivity extends AppCompatActivity {
    private long documentId;
    private Witness witness;
    private String signatureId;
    private WitnessApi witnessApi;
    private TextView witnessText;
    private EditText nameText;
    private EditText emailText;
    private EditText telephoneText;
    private Button sendButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when the extra is absent, and the lookups below then run with 0.
        documentId = getIntent().getLongExtra("DOCUMENT_ID", 0);
        // A fully signed document needs no witness details, so the layout is never inflated and
        // openDocument finishes this activity at once. Returning here keeps the view lookups from
        // running; signatureId is still null, so ViewDocumentActivity receives a null
        // SIGNATURE_ID.
        if (getIntent().getBooleanExtra("IS_FULLY_SIGNED", false)) {
            openDocument();
            return;
        }
        setContentView(R.layout.activity_otp);
        witnessText = findViewById(R.id.tv_witness);
        nameText = findViewById(R.id.et_witness_name);
        emailText = findViewById(R.id.et_witness_email);
        telephoneText = findViewById(R.id.et_witness_telephone);
        sendButton = findViewById(R.id.btn_send_witness_details);
        progressBar = findViewById(R.id.witness_progress_bar);
        String token = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("LOGIN_TOKEN", "");
        // Passing false turns off per-call logging.
        witnessApi = IncaseApiClient.getAuthorizedInstance(token, false).getWitnessApi();

        DeskDrawer deskDrawer = DeskDrawer.getInstance(this);
        // Every emission of the signature list registers a new witness observer for each
        // signature, all bound to this activity's lifecycle. The witness == null check lets only
        // the first non-null result win. Example: with two signatures where only the second has a
        // witness row, the first observer gets null and is ignored, and the second sets witness
        // and signatureId; later emissions never replace it.
        Signatories.getInstance(this).getSignatoriesForDocument(documentId).observe(this, signatures -> {
            for (DocumentSignature signature : signatures) {
                deskDrawer.getWitnessBySignatoryId(documentId, signature.getId()).observe(this, found -> {
                    if (found != null && witness == null) {
                        witness = found;
                        signatureId = signature.getId();
                        showWitness();
                    }
                });
            }
        });
        sendButton.setOnClickListener(v -> sendWitnessDetails());
    }

    private void showWitness() {
        witnessText.setText(getString(R.string.witness_text, witness.getTag()));
        nameText.setText(witness.getName());
        emailText.setText(witness.getEmail());
        telephoneText.setText(witness.getTelephone_number());
        // Sending reads witness, so the button is enabled only once a witness has been found.
        sendButton.setEnabled(true);
        // A new single-thread executor is made per call. shutdown() still lets the queued task
        // run, and the thread ends afterwards.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // execute() blocks, which is why the call runs on the worker thread and views are
                // touched only through runOnUiThread. On a non-2xx status or an IOException, the
                // form keeps the local row's values.
                Response<WitnessDetailsDto> response = witnessApi.getWitnessDetails(witness.getId()).execute();
                if (response.isSuccessful()) {
                    WitnessDetailsDto details = response.body();
                    // Server values overwrite the form, including any text the user typed while
                    // the request was in flight.
                    runOnUiThread(() -> {
                        nameText.setText(details.getName());
                        emailText.setText(details.getEmail());
                        telephoneText.setText(details.getTelephone_number());
                    });
                }
            } catch (IOException e) {
                Timber.e(e);
            }
        });
        executor.shutdown();
    }

    /**
     * Once the server has the details they are kept on the local witness row too.
     */
    private void sendWitnessDetails() {
        progressBar.setVisibility(View.VISIBLE);
        sendButton.setEnabled(false);
        String name = nameText.getText().toString();
        String email = emailText.getText().toString();
        String telephone = telephoneText.getText().toString();
        // The identifying fields come from the found witness; only name, email and telephone come
        // from the form.
        WitnessDetails details = new WitnessDetails();
        details.setId(witness.getId());
        details.setDocument_id(witness.getDocument_id());
        details.setUser_id(witness.getUser_id());
        details.setSignature_id(witness.getSignature_id());
        details.setName(name);
        details.setEmail(email);
        details.setTelephone_number(telephone);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // Only a 2xx reply counts as success. The database write then happens on this
                // worker thread, with every field other than the three typed ones copied from the
                // old row.
                if (witnessApi.patchWitnessDetails(witness.getId(), details).execute().isSuccessful()) {
                    AppDatabase.getDatabase(this).witnessDao().insert(new Witness(witness.getId(), name, email, telephone,
                            witness.getAddress(), witness.getTag(), witness.getDocument_id(), witness.getUpdate_id(),
                            witness.getUser_id(), witness.getSignature_id(), witness.getSigned_at()));
                    // Returning skips the failure path, so both a non-2xx reply and an IOException
                    // fall through to sendingFailed.
                    runOnUiThread(this::openDocument);
                    return;
                }
            } catch (IOException e) {
                Timber.e(e);
            }
            runOnUiThread(this::sendingFailed);
        });
        executor.shutdown();
    }

    private void sendingFailed() {
        progressBar.setVisibility(View.GONE);
        sendButton.setEnabled(true);
        Toast.makeText(this, R.string.witness_details_failed, Toast.LENGTH_LONG).show();
    }

    private void openDocument() {
        Intent intent = new Intent(this, ViewDocumentActivity.class);
        intent.putExtra("DOCUMENT_ID", documentId);
        // Both flags are passed on unchanged from the incoming intent.
        intent.putExtra("IS_FULLY_SIGNED", getIntent().getBooleanExtra("IS_FULLY_SIGNED", false));
        intent.putExtra("IS_TR1_DOCUMENT", getIntent().getBooleanExtra("IS_TR1_DOCUMENT", false));
        // Holds the id of the signature whose witness was found, or null on the fully signed path.
        intent.putExtra("SIGNATURE_ID", signatureId);
        startActivity(intent);
        // Finishing removes this screen, so going back from the document does not return here.
        finish();
    }
}
