/*
 * Robolectric tests that drive the questionnaire screen and its repository against a mock HTTP
 * server and the app database. The questionnaire helper seeds a questionnaire and its question
 * rows, open launches the screen for that id, shown finds the single question fragment on display,
 * and next presses that fragment's next button and returns the answer it sent. Every test that
 * goes through next uses questionnaire 50, because next checks the update path for that id.
 * Replies are queued before each press, since the server hands out queued replies in the order
 * they were added.
 */
package app.uk.co.incase.mayowynnebaxter.ui.questiontypes;

import static app.uk.co.incase.mayowynnebaxter.Screens.off;
import static app.uk.co.incase.mayowynnebaxter.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.uk.co.incase.mayowynnebaxter.AttachmentElement;
import app.uk.co.incase.mayowynnebaxter.QuestionnairePartySelectionActivity;
import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.SendImageAdapter;
import app.uk.co.incase.mayowynnebaxter.ServerScreenTest;
import app.uk.co.incase.mayowynnebaxter.repositories.Questionnaires;
import app.uk.co.incase.mayowynnebaxter.roommodel.Applicant;
import app.uk.co.incase.mayowynnebaxter.roommodel.LoginCredentials;
import app.uk.co.incase.mayowynnebaxter.roommodel.Question;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityNewTest extends ServerScreenTest {

    /**
     * Each question string must hold id, type and question, and a missing required flag reads as
     * false. The whole string becomes the stored value, so the answer sits under the value key of
     * the stored JSON. A malformed string is rethrown unchecked and fails the test.
     */
    private void questionnaire(long id, int requiredSignatures, Date completedAt, String... questionJson) throws Exception {
        Date now = new Date();
        off(() -> {
            db.questionnairesDao().insert(new app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires(
                    id, "Intake", 5, 9, 0, requiredSignatures, completedAt, now, now));
            for (String json : questionJson) {
                try {
                    JSONObject q = new JSONObject(json);
                    db.questionsDao().insert(new Question(q.getString("id"), "n", new ArrayList<>(), q.getString("type"),
                            json, q.getString("question"), id, 5, 9, "Intake", q.optBoolean("required"), null, false, true, null, null, null));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private QuestionnaireActivityNew open(long id) {
        // setup() takes the activity through create, start and resume, so the first question can
        // load without further lifecycle calls.
        Intent intent = new Intent().putExtra("MESSAGE_ID", id).putExtra("MESSAGE_TITLE", "Intake");
        return Robolectric.buildActivity(QuestionnaireActivityNew.class, intent).setup().get();
    }

    private static Fragment shown(QuestionnaireActivityNew activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Null when no fragment or more than one is attached, so a waitFor on shown keeps polling
        // until exactly one is there. A completed questionnaire attaches every fragment at once
        // and so never has a single shown one.
        return fragments.size() == 1 ? fragments.get(0) : null;
    }

    /** Presses next on the shown question, which returns before the server's slow answer comes. */
    private JSONObject next(QuestionnaireActivityNew activity, Class<?> questionType, String questionId) throws Exception {
        // Waits for the expected question type and for its view, because the next button is looked
        // up in that view.
        waitFor(() -> questionType.isInstance(shown(activity)) && shown(activity).getView() != null);
        // The reply's headers are held back one second, so the save is still in flight when the
        // click returns.
        server.enqueue(new MockResponse().setBody("{}").setHeadersDelay(1, TimeUnit.SECONDS));
        long pressed = System.nanoTime();
        shown(activity).getView().findViewById(R.id.question_next_button).performClick();
        // The click must return within that second, which shows the press does not wait for the
        // server on the calling thread.
        assertTrue(System.nanoTime() - pressed < TimeUnit.SECONDS.toNanos(1));
        // takeRequest blocks until the PATCH arrives, so the body read below is the one this press
        // sent.
        RecordedRequest request = server.takeRequest();
        assertEquals("PATCH", request.getMethod());
        assertEquals("/api/v1/questionnaires/update/50", request.getPath());
        JSONArray questions = new JSONObject(request.getBody().readUtf8()).getJSONArray("questions");
        // Scans the sent questions for the given id and returns only that question's value object.
        // An id absent from the body fails the test.
        for (int i = 0; i < questions.length(); i++) {
            if (questions.getJSONObject(i).getString("id").equals(questionId)) {
                return questions.getJSONObject(i).getJSONObject("value");
            }
        }
        throw new AssertionError(questionId + " not sent");
    }

    @Test
    public void answersEachQuestionInTurnPassesOverUnknownTypesAndCompletesAfterTheLast() throws Exception {
        // One signature is required and nothing is completed yet, so the questions can be answered
        // and finishing leads on to the signatories. The boolean type is the one passed over:
        // after q2 the next fragment shown is the multiselect.
        questionnaire(50, 1, null,
                "{\"id\":\"q1\",\"type\":\"information\",\"question\":\"Read this\",\"value\":{\"information\":\"Terms\"}}",
                "{\"id\":\"q2\",\"type\":\"money\",\"question\":\"How much?\",\"value\":{}}",
                "{\"id\":\"q3\",\"type\":\"boolean\",\"question\":\"Agree?\",\"value\":{}}",
                "{\"id\":\"q4\",\"type\":\"multiselect\",\"question\":\"Pick\",\"value\":{\"choices\":"
                        + "[{\"name\":\"A\",\"selected\":0},{\"name\":\"B\",\"selected\":0}]}}");
        QuestionnaireActivityNew activity = open(50);

        // Confirming the information question records when it was read.
        assertTrue(next(activity, InformationFragment.class, "q1").has("read_at"));
        // The money question is passed with nothing typed, and its sent value has no usable
        // amount.
        assertTrue(next(activity, MoneyFragment.class, "q2").isNull("amount"));

        // No next is pressed for q3, so the boolean question was skipped without a request of its
        // own.
        waitFor(() -> shown(activity) instanceof MultiSelectFragment && shown(activity).getView() != null);
        ListView options = shown(activity).getView().findViewById(R.id.multi_selection_options_layout2);
        assertEquals(2, options.getCount());
        // Checks the second choice, B, and leaves A unchecked.
        options.setItemChecked(1, true);
        // The last answer is followed by the completed questionnaire.
        server.enqueue(new MockResponse().setBody("{}"));
        // The reply queued just above comes first, so it answers q4's PATCH at once. The slower
        // reply that next queues then answers the completion request.
        JSONArray choices = next(activity, MultiSelectFragment.class, "q4").getJSONArray("choices");
        assertEquals(0, choices.getJSONObject(0).getInt("selected"));
        // Selections go out as the integers 0 and 1, in the same order as the choices.
        assertEquals(1, choices.getJSONObject(1).getInt("selected"));

        // The request after the last answer carries the completion time.
        JSONObject completed = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertTrue(completed.has("completed_at"));
        assertNotNull(off(() -> db.questionnairesDao().getSyncQuestionnaire(50)).getCompleted_at());
        // Index 1 is the second stored question, q2 with this seeding, and its stored JSON now
        // holds the answer.
        String stored = off(() -> db.questionsDao().getSyncQuestionsList(50)).get(1).getValue();
        assertTrue(new JSONObject(stored).getJSONObject("value").isNull("amount"));

        // It needs a signature, so the signatories are offered next.
        waitFor(activity::isFinishing);
        // After finishing, the party-selection screen is started for the same questionnaire id.
        Intent party = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionnairePartySelectionActivity.class.getName(), party.getComponent().getClassName());
        assertEquals(50, party.getLongExtra("MESSAGE_ID", 0));
    }

    @Test
    public void aCompletedQuestionnaireShowsAllAnswersReadOnly() throws Exception {
        // No required signatures and a set completion time make the questionnaire read-only.
        questionnaire(50, 0, new Date(),
                "{\"id\":\"q1\",\"type\":\"information\",\"question\":\"Read this\",\"value\":{\"information\":\"Terms\"}}",
                "{\"id\":\"q2\",\"type\":\"money\",\"question\":\"How much?\",\"value\":{\"amount\":12.5}}");
        QuestionnaireActivityNew activity = open(50);

        // Read-only mode attaches both question fragments together instead of one at a time.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        assertFalse(activity.isQuestionnaireEnabled());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertEquals(View.GONE, fragment.getView().findViewById(R.id.question_next_button).getVisibility());
        }
        // The fragment at index 1 is the money question, and its amount field is disabled.
        View amount = activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.question_money_et);
        assertFalse(amount.isEnabled());
        // Viewing a completed questionnaire sends nothing.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void anIdCheckKeepsTheApplicantAndSendsIt() throws Exception {
        // The stored login with user id 42 is the one the id check should attach.
        off(() -> db.loginCredentialsDao().insert(new LoginCredentials(42, "a@b.c", "token-1")));
        questionnaire(50, 0, null, "{\"id\":\"q1\",\"type\":\"id-check\",\"question\":\"Prove who you are\",\"value\":{}}");
        QuestionnaireActivityNew activity = open(50);
        waitFor(() -> shown(activity) instanceof IdCheckFragment && shown(activity).getView() != null);
        View view = shown(activity).getView();
        // Continue stays hidden until the check has been started.
        assertEquals(View.GONE, view.findViewById(R.id.question_id_check_continue_button).getVisibility());

        // Starting the check writes an applicant for questionnaire 50, taken from the stored
        // login.
        view.findViewById(R.id.question_id_check_start_button).performClick();
        Applicant applicant = off(() -> db.applicantDao().getApplicantByQuestionnaireId(50));
        assertEquals(42, applicant.getUser_id());
        assertEquals(View.VISIBLE, view.findViewById(R.id.question_id_check_continue_button).getVisibility());
        // Continue checks the applicant already kept.
        view.findViewById(R.id.question_id_check_continue_button).performClick();
        // Continue reuses the applicant made by start instead of writing a new one, so its id is
        // unchanged.
        assertEquals(applicant.getApplicant_id(), off(() -> db.applicantDao().getApplicantByQuestionnaireId(50)).getApplicant_id());

        // As in the first test, this reply is queued ahead of the one next adds, so the answer's
        // PATCH is answered at once.
        server.enqueue(new MockResponse().setBody("{}"));
        JSONObject value = next(activity, IdCheckFragment.class, "q1");
        // The answer carries the user id, the applicant id as a string, and a completion time.
        assertEquals(42, value.getLong("id"));
        assertEquals(applicant.getApplicant_id(), value.getString("applicant_id"));
        assertTrue(value.has("completed_at"));
        waitFor(activity::isFinishing);
        // With no signatures required, finishing opens no further screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anImageQuestionNeedsAFileAndUploadsThePickedOne() throws Exception {
        // The question is required and its value list is empty, so next must refuse until a file
        // is attached.
        questionnaire(50, 0, null, "{\"id\":\"q1\",\"type\":\"image\",\"question\":\"A photo\",\"required\":true,\"value\":[]}");
        QuestionnaireActivityNew activity = open(50);
        waitFor(() -> shown(activity) instanceof ImageFragment && shown(activity).getView() != null);
        View view = shown(activity).getView();

        // Without an attachment, the press shows a toast and sends no request.
        view.findViewById(R.id.question_next_button).performClick();
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.attachment_required)));
        assertEquals(0, server.getRequestCount());

        File scan = new File(app.getCacheDir(), "passport.png");
        // Three bytes are enough for the multipart body to carry the file name.
        Files.write(scan.toPath(), new byte[]{1, 2, 3});
        view.findViewById(R.id.question_image_attach_button).performClick();
        // Attach opens a content picker and waits for its result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker returns the file's URI as if the user had chosen it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(scan)));
        // The upload reply lists one stored attachment for q1 of questionnaire 50.
        server.enqueue(new MockResponse().setBody("[{\"id\":1,\"path\":\"p/passport.png\",\"filename\":\"passport.png\",\"question_id\":\"q1\","
                + "\"questionnaire_id\":50,\"created_at\":\"2026-01-02T10:00:00.000Z\",\"updated_at\":\"2026-01-02T10:00:00.000Z\"}]"));
        // These replies serve the answer's PATCH and any request that follows it.
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        // The button is pressed directly rather than through next, so none of these replies is
        // delayed.
        view.findViewById(R.id.question_next_button).performClick();

        // The file is uploaded before the answer is saved.
        RecordedRequest upload = server.takeRequest();
        assertEquals("/api/v1/attachments/questionnaire/50", upload.getPath());
        assertTrue(upload.getBody().readUtf8().contains("filename=\"passport.png\""));
        assertEquals("/api/v1/questionnaires/update/50", server.takeRequest().getPath());
        // The attachment the server returned is stored against q1.
        assertEquals(1, off(() -> db.questionnairesDao().getSyncAttachmentsFor(50, "q1")).size());
        waitFor(activity::isFinishing);
    }

    @Test
    public void attachmentsAlreadyUploadedAreNotSentAgain() throws Exception {
        // A bare activity serves as the context, and no questionnaire screen is involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File scan = new File(app.getCacheDir(), "scan.png");
        Files.write(scan.toPath(), new byte[]{1, 2, 3});
        SendImageAdapter adapter = new SendImageAdapter();
        adapter.addAttachment(new AttachmentElement(Uri.fromFile(scan)));
        List<String> outcomes = new ArrayList<>();
        // Records each callback by name, so the order and count of outcomes can be compared as one
        // string.
        SendAttachmentListener listener = new SendAttachmentListener() {
            public void onSuccessfulResponse() { outcomes.add("ok"); }
            public void onErrorResponse() { outcomes.add("error"); }
            public void onException() { outcomes.add("exception"); }
            public void onAttachmentsError() { outcomes.add("missing"); }
        };
        // Only one reply is queued, for the first upload.
        server.enqueue(new MockResponse().setBody("[{\"id\":1,\"path\":\"p/scan.png\",\"filename\":\"scan.png\",\"question_id\":\"q9\","
                + "\"questionnaire_id\":70,\"created_at\":\"2026-01-02T10:00:00.000Z\",\"updated_at\":\"2026-01-02T10:00:00.000Z\"}]"));

        Questionnaires.sendAttachments(activity, adapter, "q9", 70, null, true, listener);
        // The same adapter is sent a second time for the same question and questionnaire.
        Questionnaires.sendAttachments(activity, adapter, "q9", 70, null, true, listener);

        // Both calls report success, yet only the first reached the server.
        assertEquals("[ok, ok]", outcomes.toString());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void aRefusalIsShownOnTheCallingScreenAndAnyOtherFailedSaveGivesNextBack() throws Exception {
        // There are two money questions, and q2 is later given a stored value that is not JSON.
        questionnaire(50, 0, null, "{\"id\":\"q1\",\"type\":\"money\",\"question\":\"How much?\",\"value\":{}}",
                "{\"id\":\"q2\",\"type\":\"money\",\"question\":\"And?\",\"value\":{}}");
        Question q1 = off(() -> db.questionsDao().getSyncQuestionsList(50)).get(0);
        // Every save below sends q1's stored JSON as its answer.
        JSONObject answer = new JSONObject(q1.getValue());
        // The screen that made the repository has gone; the next one saves through it.
        Questionnaires.getInstance(Robolectric.buildActivity(Activity.class).setup().destroy().get());
        // This live screen, passed to getInstance next, is the one that should own any dialog.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Questionnaires repository = Questionnaires.getInstance(screen);
        ProgressBar bar = new ProgressBar(screen);
        Button next = new Button(screen);

        // A 422 with an error message is a refusal.
        server.enqueue(new MockResponse().setResponseCode(422).setBody("{\"error\":{\"message\":\"Locked\"}}"));
        off(() -> repository.sendQuestionnaire(answer, q1, 50, bar, next));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Context owner = ShadowAlertDialog.getLatestAlertDialog().getContext();
        // A dialog's context may wrap the activity, so base contexts are unwrapped until an
        // activity is reached.
        while (!(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        // The dialog belongs to the live screen, not to the destroyed one that first created the
        // repository.
        assertSame(screen, owner);

        // A refusal that is not JSON, then no server for either save, then a stored answer that is not JSON.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("Server error"));
        Runnable[] saves = {
                () -> repository.sendQuestionnaire(answer, q1, 50, bar, next),
                () -> repository.sendQuestionnaire(answer, q1, 50, bar, next),
                () -> repository.sendQuestions(new ArrayList<>(), answer, q1, 50, bar, next),
                () -> {
                    // Stores a truncated object for q2, which the following save must read.
                    db.questionsDao().updateValue("{\"id\":\"q2\"", "q2");
                    repository.sendQuestionnaire(answer, q1, 50, bar, next);
                }};
        // Every failure must end with next enabled again. Disabling it first makes each waitFor
        // see the effect of that save alone.
        for (Runnable save : saves) {
            next.setEnabled(false);
            off(save);
            waitFor(next::isEnabled);
            // After the first turn the queued 500 has been used and the server is down. The second
            // and third saves therefore fail to connect, and the fourth also meets the stored
            // value that is not JSON.
            server.shutdown();
        }
    }
}
