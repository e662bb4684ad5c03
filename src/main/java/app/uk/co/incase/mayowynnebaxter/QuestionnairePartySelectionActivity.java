/*
 * Lists the signatures of the questionnaire named by MESSAGE_ID as signed or not signed, from the
 * view model's LiveData. Tapping an unsigned row opens SignatureCaptureActivity for that
 * questionnaire and signature; tapping a signed row does nothing.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionnaireSignature;
import app.uk.co.incase.mayowynnebaxter.viewmodels.QuestionnairePartySelectionViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signatures a finished questionnaire (MESSAGE_ID) needs, with their signed state;
 * choosing an unsigned one opens the signature pad for it.
 */
public class QuestionnairePartySelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_selection);
        // The id arrives as MESSAGE_ID but is passed on as QUESTIONNAIRE_ID; it is 0 when absent.
        long questionnaireId = getIntent().getLongExtra("MESSAGE_ID", 0);
        ListView partyList = findViewById(R.id.party_list);

        QuestionnairePartySelectionViewModel viewModel = new ViewModelProvider(this).get(QuestionnairePartySelectionViewModel.class);
        viewModel.init(questionnaireId);
        // Each emission replaces both the adapter and the listener, so a tapped position indexes
        // the same list its rows were built from.
        viewModel.signatures.observe(this, signatures -> {
            List<String> rows = new ArrayList<>();
            for (QuestionnaireSignature signature : signatures) {
                // isSigned picks the string, and the signatory's name fills its placeholder.
                rows.add(getString(signature.isSigned() ? R.string.party_signed : R.string.party_not_signed,
                        signature.getName()));
            }
            partyList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            partyList.setOnItemClickListener((parent, view, position, id) -> {
                QuestionnaireSignature signature = signatures.get(position);
                if (!signature.isSigned()) {
                    Intent intent = new Intent(this, SignatureCaptureActivity.class);
                    intent.putExtra("QUESTIONNAIRE_ID", questionnaireId);
                    // The signature id is sent as a string, unlike the long ids the other screens
                    // pass.
                    intent.putExtra("SIGNATURE_ID", String.valueOf(signature.getId()));
                    startActivity(intent);
                }
            });
        });
    }
}
