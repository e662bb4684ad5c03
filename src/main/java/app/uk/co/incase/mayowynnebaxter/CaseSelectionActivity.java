/*
 * Shows the user's cases by title. When one is tapped, it records the case id in the shared
 * preferences, hands the id to the view model, queues a background refresh and opens HomeActivity.
 * The list of Case objects and the adapter's titles are filled together from the same LiveData
 * emission, so a tapped row's position indexes the right case.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.uk.co.incase.mayowynnebaxter.roommodel.Case;
import app.uk.co.incase.mayowynnebaxter.viewmodels.CaseSelectionViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Lists the user's cases; the one picked becomes SELECTED_CASE_ID and opens on the home screen.
 */
public class CaseSelectionActivity extends AppCompatActivity {

    /**
     * Kept in the adapter's row order, because the click listener looks cases up by row position.
     */
    private final List<Case> cases = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_selection);
        setTitle(R.string.select_case);
        CaseSelectionViewModel viewModel = new ViewModelProvider(this).get(CaseSelectionViewModel.class);

        ListView caseListView = findViewById(R.id.lv_cases);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        caseListView.setAdapter(adapter);
        viewModel.getCaseList().observe(this, caseList -> {
            cases.clear();
            cases.addAll(caseList);
            adapter.clear();
            for (Case aCase : caseList) {
                adapter.add(aCase.getTitle());
            }
        });

        caseListView.setOnItemClickListener((parent, view, position, id) -> {
            long caseId = cases.get(position).getId();
            // apply() updates the in-memory preferences at once, so HomeActivity reads this id in
            // its onCreate even before the write reaches disk.
            getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                    .putLong("SELECTED_CASE_ID", caseId)
                    .apply();
            viewModel.initDataForCase(caseId);
            // The case's updates are fetched in the background; the home screen shows them as
            // they are stored.
            Executors.newSingleThreadExecutor().execute(viewModel::refreshDataForCase);
            startActivity(new Intent(this, HomeActivity.class));
        });
    }
}
