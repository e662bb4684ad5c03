/*
 * Lists each signatory of the document named by DOCUMENT_ID as signed or not signed, from a
 * LiveData of signatures. Tapping a row opens ViewDocumentActivity for that document and
 * signature, passing on the IS_FULLY_SIGNED and IS_TR1_DOCUMENT flags this screen was given.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.uk.co.incase.mayowynnebaxter.repositories.Signatories;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentSignature;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signatories of a document (DOCUMENT_ID) with their signed state; the chosen party goes
 * on to view the document and sign it as that party.
 */
public class PartySelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_selection);
        long documentId = getIntent().getLongExtra("DOCUMENT_ID", 0);
        ListView partyList = findViewById(R.id.party_list);

        // Each emission rebuilds the adapter and the click listener, so row positions always index
        // the signature list the rows came from.
        Signatories.getInstance(this).getSignatoriesForDocument(documentId).observe(this, signatures -> {
            List<String> rows = new ArrayList<>();
            for (DocumentSignature signature : signatures) {
                // A signature counts as signed when signed_at is set; the name fills the string's
                // placeholder.
                rows.add(getString(signature.getSigned_at() != null ? R.string.party_signed : R.string.party_not_signed,
                        signature.getName()));
            }
            partyList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            partyList.setOnItemClickListener((parent, view, position, id) -> {
                Intent intent = new Intent(this, ViewDocumentActivity.class);
                intent.putExtra("DOCUMENT_ID", documentId);
                intent.putExtra("IS_FULLY_SIGNED", getIntent().getBooleanExtra("IS_FULLY_SIGNED", false));
                intent.putExtra("IS_TR1_DOCUMENT", getIntent().getBooleanExtra("IS_TR1_DOCUMENT", false));
                // Signed parties can also be chosen; the signature id is passed as a long.
                intent.putExtra("SIGNATURE_ID", signatures.get(position).getId());
                startActivity(intent);
            });
        });
    }
}
