/*
 * Shows one case update, found by MESSAGE_ID, and lets the user rate it, open its documents and
 * questionnaires, join its first video call and, when SHOW_MESSAGE_ACTIONS is true, reply with
 * picked files. Data arrives through separate LiveData sources from MessageViewModel and
 * DeskDrawer. Documents and questionnaires are merged into one adapter each time either of them
 * changes. The bottom navigation leaves for HomeActivity at the tapped section, and a reply is
 * posted straight to the messaging API with the stored login token and the selected case id.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;
import app.uk.co.incase.mayowynnebaxter.repositories.DeskDrawer;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.roommodel.Document;
import app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires;
import app.uk.co.incase.mayowynnebaxter.roommodel.VideoCall;
import app.uk.co.incase.mayowynnebaxter.ui.UpdateItemsAdapter;
import app.uk.co.incase.mayowynnebaxter.utilities.ApiUtils;
import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;
import app.uk.co.incase.mayowynnebaxter.videocall.VideoCallService;
import app.uk.co.incase.mayowynnebaxter.viewmodels.HomeViewModel;
import app.uk.co.incase.mayowynnebaxter.viewmodels.MessageViewModel;

import butterknife.ButterKnife;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One update: its texts, rating, documents and questionnaires, its video calls, and (when the
 * opener allows it) a reply with attachments.
 */
public class MessageActivity extends AppCompatActivity {

    /**
     * Request code that ties the picker started from the attach button to its result in
     * onActivityResult.
     */
    private static final int PICK_ATTACHMENT = 1;

    AHBottomNavigation bottomNavigation;
    Toolbar toolbar;
    TextView messageDateTextView;
    TextView messageSummaryTextView;
    RatingBar ratingBar;
    EditText replyEditText;
    ImageButton actionAttachMediaImageButton;
    RecyclerView documentListRecyclerView;
    RecyclerView questionnairesListRecyclerView;
    RecyclerView sendImageRecycleView;
    TextView senderName;
    TextView toolbarTitleMessageTypeTextView;
    TextView sendButton;

    private long messageId;
    private CaseUpdate update;
    private List<Document> documents;
    private List<Questionnaires> questionnaires;
    private UpdateItemsAdapter updateItemsAdapter;
    private SendImageAdapter sendImageAdapter;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);
        preferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // 0 when the opener passed no id.
        messageId = getIntent().getLongExtra("MESSAGE_ID", 0L);
        String type = getIntent().getStringExtra("MESSAGE_TYPE");
        // Capitalises the first letter of the type for the title, so "update" becomes "Update";
        // the opener must pass a non-empty MESSAGE_TYPE.
        toolbarTitleMessageTypeTextView.setText(type.substring(0, 1).toUpperCase() + type.substring(1));

        MessageViewModel viewModel = new ViewModelProvider(this).get(MessageViewModel.class);
        viewModel.init(messageId);
        // A push about another case can open the update before that case's sync has stored it.
        viewModel.selectedMessage.observe(this, caseUpdate -> {
            if (caseUpdate == null) return;
            update = caseUpdate;
            senderName.setText(caseUpdate.getSender_name());
            messageDateTextView.setText(viewModel.tidyDate(caseUpdate.getCreated_at()));
            // Html.fromHtml collapses plain newlines, so each one becomes a <br /> tag to keep the
            // summary's line breaks.
            messageSummaryTextView.setText(Html.fromHtml(caseUpdate.getSummary().replace("\n", "<br />")));
        });

        // A new rating is kept on the update with a newer updated_at, so the next sync sends it.
        DeskDrawer deskDrawer = DeskDrawer.getInstance(this);
        deskDrawer.getRating(messageId).observe(this, rated -> {
            if (rated != null) ratingBar.setRating(rated.getRating());
        });
        AppDatabase database = AppDatabase.getDatabase(this);
        // The fromUser check skips the call that setRating above triggers, so loading a stored
        // rating does not write it back with a new timestamp.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (fromUser) {
                // The write runs on a worker thread, as Room rejects main-thread queries by
                // default.
                Executors.newSingleThreadExecutor().execute(() ->
                        database.updateDao().updateRating(rating, new Date().getTime(), messageId));
            }
        });

        // Starts with null lists; the adapter gets its first real pair once either source below
        // emits.
        updateItemsAdapter = new UpdateItemsAdapter(new Pair<>(null, null), messageId, this);
        documentListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        documentListRecyclerView.setAdapter(updateItemsAdapter);
        viewModel.documentBundle.observe(this, documentList -> {
            documents = documentList;
            showUpdateItems();
        });
        deskDrawer.getQuestionnairesListForUpdate(messageId).observe(this, questionnaireList -> {
            questionnaires = questionnaireList;
            showUpdateItems();
        });

        Button joinVideoCallButton = findViewById(R.id.btn_join_video_call);
        // The button shows only while there is at least one call, and a tap always joins the first
        // call of the latest list.
        viewModel.getVideoCallListLiveData().observe(this, videoCalls -> {
            joinVideoCallButton.setVisibility(videoCalls.isEmpty() ? View.GONE : View.VISIBLE);
            joinVideoCallButton.setOnClickListener(v -> joinVideoCall(videoCalls.get(0)));
        });

        // Reply controls are hidden unless the opener sets SHOW_MESSAGE_ACTIONS to true;
        // HomeActivity sets it to false for updates opened from a push.
        if (!getIntent().getBooleanExtra("SHOW_MESSAGE_ACTIONS", false)) {
            replyEditText.setVisibility(View.GONE);
            actionAttachMediaImageButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            sendImageRecycleView.setVisibility(View.GONE);
        }
        sendImageAdapter = new SendImageAdapter();
        sendImageRecycleView.setLayoutManager(new LinearLayoutManager(this));
        sendImageRecycleView.setAdapter(sendImageAdapter);
        // Any MIME type can be picked; the chosen item comes back as a content URI in
        // onActivityResult.
        actionAttachMediaImageButton.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_ATTACHMENT));
        sendButton.setOnClickListener(v -> sendReply());

        HomeActivity.setUpBottomNavigation(bottomNavigation);
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {
            // CLEAR_TOP with SINGLE_TOP brings back the existing HomeActivity, which gets the
            // section through onNewIntent, instead of stacking a new one; finish then closes this
            // update.
            startActivity(new Intent(this, HomeActivity.class)
                    .putExtra("HOME_SECTION", position)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            return true;
        });
    }

    /**
     * Sends whichever lists have arrived so far, so one of the two can still be null when the
     * other source emits first.
     */
    private void showUpdateItems() {
        updateItemsAdapter.setUpdateItemList(new Pair<>(documents, questionnaires));
        updateItemsAdapter.notifyDataSetChanged();
    }

    /**
     * The server hands out the session of the call; the video service itself is the stand-in's.
     */
    private void joinVideoCall(VideoCall videoCall) {
        // The provider is scoped to this activity, so every join reuses the same HomeViewModel,
        // initialised each time with the selected case.
        HomeViewModel homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        homeViewModel.init(preferences.getLong("SELECTED_CASE_ID", 0L));
        // If no LOGIN_TOKEN is stored, the fallback string is sent as the token.
        homeViewModel.joinVideoCall(preferences.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!"), videoCall.getId())
                .observe(this, response -> {
                    // A null or unsuccessful response is dropped without any message to the user.
                    if (response != null && response.isSuccessful()) {
                        VideoCallService.join(this, response.body());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a different request code adds nothing.
        if (requestCode == PICK_ATTACHMENT && resultCode == RESULT_OK && data != null) {
            sendImageAdapter.addAttachment(new AttachmentElement(data.getData()));
        }
    }

    /**
     * Sends the reply as a new message of the selected case, under the update's title, with the
     * picked files.
     */
    private void sendReply() {
        // Each picked file becomes one multipart part; with no attachments the list is empty and
        // only the text fields are sent.
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (AttachmentElement attachmentElement : sendImageAdapter.getAttachmentsList()) {
            parts.add(ApiUtils.prepareFilePart(this, attachmentElement.getFileUri()));
        }
        // The title comes from the update loaded by the observer above, the body from the reply
        // field, and the sent time is the current time in ISO 8601 UTC.
        IncaseApiClient.getAuthorizedInstance(preferences.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!"), false)
                .getMessagingApi()
                .uploadMessage(parts,
                        ApiUtils.createPartFromString(update.getTitle()),
                        ApiUtils.createPartFromString(replyEditText.getText().toString()),
                        preferences.getLong("SELECTED_CASE_ID", 0L),
                        ApiUtils.createPartFromString(DateUtils.toISO8601UTC(new Date())))
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Only a 2xx response clears the text and the attachments; on any failure
                        // both stay, so the user can send again.
                        if (response.isSuccessful()) {
                            replyEditText.setText("");
                            sendImageAdapter.clear();
                            Toast.makeText(MessageActivity.this, R.string.message_sent, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MessageActivity.this, R.string.message_not_sent, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Toast.makeText(MessageActivity.this, R.string.message_not_sent, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
