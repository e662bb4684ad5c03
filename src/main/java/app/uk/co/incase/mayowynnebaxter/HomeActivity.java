/*
 * Shows the selected case, whose id it reads from the shared preferences, with its title, a button
 * labelled with the sum of outstanding updates, a logout button and four sections chosen from a
 * bottom navigation bar. The first two sections are fragments in a container. The last two share
 * one ListView, filled from the message and process-step LiveData, which showList redraws whenever
 * either list or the section changes. openFromIntent runs at creation and again for each new
 * intent: it selects the requested section and then opens any questionnaire or update that a push
 * names.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.uk.co.incase.mayowynnebaxter.roommodel.Message;
import app.uk.co.incase.mayowynnebaxter.roommodel.Steps;
import app.uk.co.incase.mayowynnebaxter.ui.questiontypes.QuestionnaireActivityNew;
import app.uk.co.incase.mayowynnebaxter.viewmodels.HomeViewModel;
import app.uk.co.incase.mayowynnebaxter.viewmodels.MessagingViewModel;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The selected case: its to-dos, completed updates, messages and process steps, one section per
 * bottom-navigation tab, with the way back to the other cases and out.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Section numbers equal tab positions, so they must follow the order in which
     * setUpBottomNavigation adds the tabs.
     */
    static final int SECTION_TODO = 0;
    static final int SECTION_COMPLETED = 1;
    static final int SECTION_MESSAGES = 2;
    static final int SECTION_PROCESS = 3;

    private HomeViewModel viewModel;
    private AHBottomNavigation bottomNavigation;
    private ListView listView;
    private ArrayAdapter<String> listAdapter;
    /**
     * Latest lists from the two observers; they start empty so that showList can run before any
     * data arrives.
     */
    private List<Message> messages = new ArrayList<>();
    private List<Steps> steps = new ArrayList<>();
    /**
     * The current section, read by showList to decide which list, if any, fills the adapter.
     */
    private int section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Falls back to 0 when no case has been selected yet.
        long caseId = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getLong("SELECTED_CASE_ID", 0L);

        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        viewModel.init(caseId);
        TextView caseTitle = findViewById(R.id.tv_case_title);
        viewModel.aCase.observe(this, aCase -> caseTitle.setText(aCase == null ? "" : aCase.getTitle()));

        Button otherCases = findViewById(R.id.btn_other_cases);
        viewModel.getSumOfOutstandingUpdates().observe(this, sum -> otherCases.setText(getString(R.string.other_cases, sum)));
        otherCases.setOnClickListener(v -> startActivity(new Intent(this, CaseSelectionActivity.class)));

        findViewById(R.id.btn_logout).setOnClickListener(v -> {
            // Logs out and clears stored data before LoginActivity starts; the flags make it the
            // only activity in a fresh task, so Back cannot return to this case.
            viewModel.logMeOut();
            viewModel.deleteAllData();
            startActivity(new Intent(this, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });

        listView = findViewById(R.id.lv_home_list);
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(listAdapter);
        MessagingViewModel messagingViewModel = new ViewModelProvider(this).get(MessagingViewModel.class);
        messagingViewModel.init(caseId);
        messagingViewModel.getMessageList().observe(this, messageList -> {
            messages = messageList;
            showList();
        });
        viewModel.getAllProcessStepsForCase().observe(this, stepList -> {
            steps = stepList;
            showList();
        });

        bottomNavigation = findViewById(R.id.home_bottom_nav);
        setUpBottomNavigation(bottomNavigation);
        // Every tab tap, including a repeat tap on the current tab, redraws its section.
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {
            showSection(position);
            return true;
        });
        openFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on; MessageActivity's bottom
        // bar reaches here with HOME_SECTION through CLEAR_TOP and SINGLE_TOP.
        setIntent(intent);
        openFromIntent(intent);
    }

    /**
     * The same four tabs lead to the home sections from here and from an update.
     */
    static void setUpBottomNavigation(AHBottomNavigation bottomNavigation) {
        bottomNavigation.addItem(new AHBottomNavigationItem(R.string.section_todo, R.drawable.item_document, R.color.general_accent));
        bottomNavigation.addItem(new AHBottomNavigationItem(R.string.section_completed, R.drawable.item_letter, R.color.general_accent));
        bottomNavigation.addItem(new AHBottomNavigationItem(R.string.section_messages, R.drawable.item_message, R.color.general_accent));
        bottomNavigation.addItem(new AHBottomNavigationItem(R.string.section_process, R.drawable.item_questionnaire, R.color.general_accent));
        bottomNavigation.setAccentColor(bottomNavigation.getContext().getColor(R.color.general_accent));
    }

    /**
     * Opens the section the intent names (the messages for LOAD_MESSAGES), then what a push names:
     * its questionnaire for an id check, otherwise its update. Push ids come as strings.
     */
    private void openFromIntent(Intent intent) {
        // LOAD_MESSAGES overrides HOME_SECTION: an intent with LOAD_MESSAGES true and HOME_SECTION
        // 3 still opens section 2, and an intent with neither extra opens the to-dos.
        int requested = intent.getBooleanExtra("LOAD_MESSAGES", false)
                ? SECTION_MESSAGES : intent.getIntExtra("HOME_SECTION", SECTION_TODO);
        // Passing false keeps the bar's listener from firing for this change, so the section is
        // drawn once, by the next call.
        bottomNavigation.setCurrentItem(requested, false);
        showSection(requested);

        String updateType = intent.getStringExtra("updateType");
        String id = intent.getStringExtra("id");
        // An id check opens the questionnaire whose id arrives as a string extra and is parsed to
        // a long; the update branch is then skipped.
        if ("id-check".equals(updateType)) {
            Intent questionnaireIntent = new Intent(this, QuestionnaireActivityNew.class);
            questionnaireIntent.putExtra("MESSAGE_ID", Long.parseLong(intent.getStringExtra("questionnaire_id")));
            startActivity(questionnaireIntent);
        } else if (updateType != null && id != null && !id.equals("0")) {
            // The push may have switched the selected case, whose updates nothing has synced yet.
            long caseId = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                    .getLong("SELECTED_CASE_ID", 0L);
            // The refresh runs on its own thread and is not awaited; the update opens straight
            // away with its reply controls hidden.
            Executors.newSingleThreadExecutor().execute(() -> viewModel.refreshCaseData(caseId, null));
            Intent messageIntent = new Intent(this, MessageActivity.class);
            messageIntent.putExtra("MESSAGE_ID", Long.parseLong(id));
            messageIntent.putExtra("MESSAGE_TYPE", updateType);
            messageIntent.putExtra("SHOW_MESSAGE_ACTIONS", false);
            startActivity(messageIntent);
        }
    }

    /**
     * To-dos and completed updates are fragments, added once and then shown or hidden; messages
     * and process steps share the plain list.
     */
    private void showSection(int position) {
        section = position;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = SECTION_TODO; i <= SECTION_COMPLETED; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag("section" + i);
            if (i != position) {
                if (fragment != null) transaction.hide(fragment);
            } else if (fragment == null) {
                transaction.add(R.id.home_container, i == SECTION_TODO ? new TodosFragment() : new UpdatesFragment(), "section" + i);
            } else {
                transaction.show(fragment);
            }
        }
        // commitNow applies the changes before returning, so the next findFragmentByTag sees a
        // fragment added here rather than adding a second one.
        transaction.commitNow();
        // Messages and process steps use the ListView, so the fragment container is hidden for
        // them and shown for the other two sections.
        boolean inList = position >= SECTION_MESSAGES;
        findViewById(R.id.home_container).setVisibility(inList ? View.GONE : View.VISIBLE);
        listView.setVisibility(inList ? View.VISIBLE : View.GONE);
        showList();
    }

    /**
     * Rebuilds the rows from scratch for the current section. For to-dos and completed updates it
     * leaves the list empty, since the list is hidden then. Each message row shows its subject and
     * body on two lines.
     */
    private void showList() {
        listAdapter.clear();
        if (section == SECTION_MESSAGES) {
            for (Message message : messages) {
                listAdapter.add(message.getSubject() + "\n" + message.getMessage());
            }
        } else if (section == SECTION_PROCESS) {
            for (Steps step : steps) {
                listAdapter.add(step.getName());
            }
        }
    }
}
