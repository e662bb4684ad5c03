/*
 * Opens one document. setCurrentDocumentId starts the view model loading it, and the view model
 * publishes a local file path. The PDF is then handed to an external viewer through a FileProvider
 * URI, and the document is marked read. A second view model supplies the document's option names
 * for a text line. The document's signatories decide whether a sign button is shown and which
 * signature it opens SignatureCaptureActivity for. The IS_FULLY_SIGNED extra sets the button's
 * visibility until the signatory list arrives.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import app.uk.co.incase.mayowynnebaxter.repositories.Signatories;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentOption;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentSignature;
import app.uk.co.incase.mayowynnebaxter.viewmodels.ChooseDocumentOptionsViewModel;
import app.uk.co.incase.mayowynnebaxter.viewmodels.ViewDocumentViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one document (DOCUMENT_ID), hands the file to a viewer app and marks the document read;
 * its options show below, and signing is offered while its signatory (SIGNATURE_ID when a party
 * was chosen, else the first unsigned one) has not signed.
 */
public class ViewDocumentActivity extends AppCompatActivity {
    /**
     * Must match the authority of the FileProvider declared for the app, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "app.uk.co.incase.mayowynnebaxter.fileprovider";

    private ViewDocumentViewModel viewModel;
    private long documentId;
    private String signatureId;
    /**
     * Set once a path arrives; the open button is enabled only at that point.
     */
    private File documentFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_document);
        documentId = getIntent().getLongExtra("DOCUMENT_ID", 0);
        signatureId = getIntent().getStringExtra("SIGNATURE_ID");
        ProgressBar progressBar = findViewById(R.id.document_progress_bar);
        Button openButton = findViewById(R.id.btn_open_document);
        Button signButton = findViewById(R.id.btn_sign_document);
        TextView optionsText = findViewById(R.id.tv_document_options);

        viewModel = new ViewModelProvider(this).get(ViewDocumentViewModel.class);
        viewModel.setActivity(this);
        viewModel.init();
        // The path is shared by every document, so the previous document's path is dropped
        // before this one is fetched.
        viewModel.pdfFilePath.setValue(null);
        viewModel.pdfFilePath.observe(this, path -> {
            if (path == null) {
                return;
            }
            documentFile = new File(path);
            progressBar.setVisibility(View.GONE);
            openButton.setEnabled(true);
            openDocument();
            viewModel.markCurrentDocumentAsRead();
        });
        // Called after the path observer is attached, so a path published for this id reaches it.
        viewModel.setCurrentDocumentId(documentId, false);
        openButton.setOnClickListener(v -> openDocument());

        ChooseDocumentOptionsViewModel optionsViewModel = new ViewModelProvider(this).get(ChooseDocumentOptionsViewModel.class);
        optionsViewModel.init(documentId);
        // Names are joined with a comma and a space, for example Sign, Print; the line is hidden
        // when the list is empty.
        optionsViewModel.options.observe(this, options -> {
            List<String> names = new ArrayList<>();
            for (DocumentOption option : options) {
                names.add(option.getName());
            }
            optionsText.setText(getString(R.string.document_options_text, TextUtils.join(", ", names)));
            optionsText.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
        });

        // A first guess from the caller, replaced as soon as the signatory list is delivered.
        signButton.setVisibility(getIntent().getBooleanExtra("IS_FULLY_SIGNED", false) ? View.GONE : View.VISIBLE);
        Signatories.getInstance(this).getSignatoriesForDocument(documentId).observe(this, signatures -> {
            DocumentSignature toSign = null;
            for (DocumentSignature signature : signatures) {
                // With no SIGNATURE_ID every signatory qualifies; otherwise only the one with that
                // id does. The first unsigned qualifying row is kept. For example, rows A signed,
                // B unsigned and C unsigned give B.
                boolean chosen = signatureId == null || signatureId.equals(signature.getId());
                if (toSign == null && chosen && signature.getSigned_at() == null) {
                    toSign = signature;
                }
            }
            signButton.setVisibility(toSign == null ? View.GONE : View.VISIBLE);
            // Copied into a local so the lambda can capture it. The listener is replaced on every
            // list change, so it always carries the latest pick.
            String toSignId = toSign == null ? null : toSign.getId();
            signButton.setOnClickListener(v -> {
                Intent intent = new Intent(this, SignatureCaptureActivity.class);
                intent.putExtra("DOCUMENT_ID", documentId);
                intent.putExtra("SIGNATURE_ID", toSignId);
                startActivity(intent);
            });
        });
    }

    private void openDocument() {
        // The grant flag lets the chosen viewer read the file through this content URI; the type
        // is always given as PDF.
        Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, documentFile);
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Wrapped in a chooser, so the user picks the viewer app each time.
        startActivity(Intent.createChooser(view, getString(R.string.open_document_with)));
    }
}
