/*
 * Runs the login, forgot-password, case-selection, home, logout and push flows through the real
 * activities, fragments and messaging service. Each test uses the per-test server and empty
 * database from ServerScreenTest. A test seeds preferences and rows on a worker thread, installs
 * routes with serve, then clicks views. It uses Screens.waitFor to pump the main looper until
 * background network or database work shows up in views, preferences, tables or the requests log.
 * The next screen is read from the intent an activity started rather than launched, and
 * notifications are read from the shadow notification manager.
 */
package app.uk.co.incase.mayowynnebaxter;

import static app.uk.co.incase.mayowynnebaxter.Screens.call;
import static app.uk.co.incase.mayowynnebaxter.Screens.caseLists;
import static app.uk.co.incase.mayowynnebaxter.Screens.json;
import static app.uk.co.incase.mayowynnebaxter.Screens.off;
import static app.uk.co.incase.mayowynnebaxter.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.uk.co.incase.mayowynnebaxter.networking.NetworkConfiguration;
import app.uk.co.incase.mayowynnebaxter.notifications.InCaseFirebaseMessagingService;
import app.uk.co.incase.mayowynnebaxter.viewmodels.HomeViewModel;
import app.uk.co.incase.mayowynnebaxter.roommodel.Case;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.roommodel.Document;
import app.uk.co.incase.mayowynnebaxter.roommodel.LoginCredentials;
import app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The first screens through the real activities and fragments: login, forgot password, case
 * selection, the home sections, logout, and the push service.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest extends ServerScreenTest {

    /**
     * Case list for user 3, the id the login route returns, holding one case with id 7, the case
     * loggedInWithCase selects.
     */
    private static final String CASES = "{\"name\":\"Ann Client\",\"cases\":[{\"id\":7,\"title\":\"Purchase of 1 High Street\","
            + "\"subject\":\"Purchase\",\"case_type\":\"conveyancing\",\"solicitor\":\"Sam Law\",\"outstanding_updates\":0}]}";

    /**
     * The same preference file that startServer writes the login token into, since both name it
     * through preference_file_key.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.preference_file_key), Context.MODE_PRIVATE);

    /**
     * Replaces the base token with token-3 and selects case 7. It then stores matching credentials
     * and two cases, so home has case 8 as the other case.
     */
    private void loggedInWithCase() throws Exception {
        prefs.edit().putString("LOGIN_TOKEN", "token-3").putLong("SELECTED_CASE_ID", 7).apply();
        off(() -> {
            db.loginCredentialsDao().insert(new LoginCredentials(3, "ann@example.com", "token-3"));
            db.caseDao().insert(new Case(7, "Purchase of 1 High Street", "Purchase", "conveyancing", "Sam Law", 0));
            db.caseDao().insert(new Case(8, "Will", "Will", "probate", "Sam Law", 2));
        });
    }

    private static CaseUpdate update(long id, String title, int todo) {
        Date created = new Date(System.currentTimeMillis() - id * 60_000);
        return new CaseUpdate(id, "questionnaire", title, "Summary of " + title, 0, todo, null,
                todo == 1 ? null : created, created, created, 7, "Sam Law");
    }

    /**
     * Reads only the rows currently laid out as children, not the whole adapter; children without
     * an update_title view are skipped.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.update_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call yields the
     * following started screen, or null when none is left.
     */
    private static String nextScreen(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loginShowsAWrongPasswordThenOpensCaseSelection() throws Exception {
        // The device token came before anyone logged in.
        prefs.edit().putString("FIREBASE_TOKEN", "device-1").apply();
        // Each devices call records its Authorization header together with its logged body, so the
        // test can check that the saved device token went out under the new login token.
        List<String> deviceLogins = new ArrayList<>();
        serve(request -> {
            if (call(request).startsWith("POST /api/v1/devices")) {
                // The dispatcher logs a request before routing it, so the last entry is this
                // request's line with its already-read body.
                deviceLogins.add(request.getHeader("Authorization") + " " + requests.get(requests.size() - 1));
                return json("{}");
            }
            if (call(request).equals("POST /api/v1/login")) {
                // Only a body containing the quoted password right succeeds; any other password
                // gets a 401 carrying the error message.
                return requests.get(requests.size() - 1).contains("\"right\"")
                        ? json("{\"id\":3,\"email\":\"ann@example.com\",\"token\":\"token-3\"}")
                        : json("{\"error\":{\"message\":\"These credentials do not match our records.\"}}").setResponseCode(401);
            }
            return call(request).startsWith("GET /api/v1/users/3/cases") ? json(CASES) : null;
        });
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Assigned again after the screen is built, so the requests from the clicks below reach
        // this server even if building the screen changed the URL.
        NetworkConfiguration.INCASE_API_BASEURL = server.url("/").toString();

        ((EditText) activity.findViewById(R.id.et_email)).setText("ann@example.com");
        activity.findViewById(R.id.btn_next).performClick();
        // The email step stores the address under both keys before any request is sent.
        assertEquals("ann@example.com", prefs.getString("EMAIL", null));
        assertEquals("ann@example.com", prefs.getString("RESEND_EMAIL", null));

        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong");
        activity.findViewById(R.id.btn_log_me_in).performClick();
        TextView error = activity.findViewById(R.id.tv_login_error);
        // The failed attempt must fill the error text and start no other screen.
        waitFor(() -> error.getText().length() > 0);
        assertNull(nextScreen(activity));

        ((EditText) activity.findViewById(R.id.et_password)).setText("right");
        activity.findViewById(R.id.btn_log_me_in).performClick();
        String[] next = new String[1];
        // The array carries the class name out of the lambda; since nextScreen consumes the
        // intent, it is read only once.
        waitFor(() -> (next[0] = nextScreen(activity)) != null);
        assertEquals(CaseSelectionActivity.class.getName(), next[0]);
        // The case list fetched after login is stored in the database, and the login screen
        // finishes itself.
        assertEquals("Purchase of 1 High Street", off(() -> db.caseDao().getAllCasesSync().get(0).getTitle()));
        assertTrue(activity.isFinishing());
        // Device registration runs in the background after login, so it is awaited separately from
        // the screen change.
        waitFor(() -> deviceLogins.size() == 1);
        assertTrue(deviceLogins.get(0), deviceLogins.get(0).startsWith("Bearer token-3") && deviceLogins.get(0).contains("\"token\":\"device-1\""));
    }

    @Test
    public void forgotPasswordThenAlreadyVerified() throws Exception {
        // The counter sits in an array so the lambda can change it: the first check-email call
        // gets 422, and every later call and other path gets an empty 200.
        int[] checks = new int[1];
        // Not verified at the first check, verified at the second.
        serve(request -> call(request).startsWith("POST /api/v1/users/check-email") && ++checks[0] == 1
                ? new MockResponse().setResponseCode(422) : json("{}"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        NetworkConfiguration.INCASE_API_BASEURL = server.url("/").toString();
        ((EditText) activity.findViewById(R.id.et_email)).setText("ann@example.com");
        activity.findViewById(R.id.btn_next).performClick();

        activity.findViewById(R.id.forgot_password).performClick();
        // Forgot password sends a verify request with the email, and the password field leaves the
        // screen.
        waitFor(() -> requests.size() == 1);
        assertTrue(requests.get(0), requests.get(0).startsWith("POST /api/v1/users/verify") && requests.get(0).contains("ann@example.com"));
        assertNull(activity.findViewById(R.id.et_password));

        activity.findViewById(R.id.already_verified_button).performClick();
        TextView title = activity.findViewById(R.id.reset_verification_email_sent_tv);
        // The first check fails, so the not-verified title is shown; the second logged request
        // asks the server not to send an email, and the resend button is hidden.
        waitFor(() -> title.getText().toString().equals(activity.getString(R.string.not_verified_title)));
        assertTrue(requests.get(1), requests.get(1).contains("\"do_not_send_email\":true"));
        assertEquals(View.GONE, activity.findViewById(R.id.resend_email_btn).getVisibility());

        activity.findViewById(R.id.already_verified_button).performClick();
        // The second check returns 200, so the password step comes back.
        waitFor(() -> activity.findViewById(R.id.et_password) != null);
    }

    @Test
    public void repliesThatComeAfterTheVerifyScreenIsLeftAreStillHandled() throws Exception {
        // The server refuses the resend, so no email was sent.
        serve(request -> call(request).startsWith("POST /api/v1/users/verify") && requests.size() > 1
                ? new MockResponse().setResponseCode(422) : json("{}"));
        // The route runs after logging, so the forgot-password verify is entry one and succeeds,
        // while a verify logged later is refused.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        NetworkConfiguration.INCASE_API_BASEURL = server.url("/").toString();
        ((EditText) activity.findViewById(R.id.et_email)).setText("ann@example.com");
        activity.findViewById(R.id.btn_next).performClick();
        activity.findViewById(R.id.forgot_password).performClick();
        waitFor(() -> requests.size() == 1);

        activity.findViewById(R.id.resend_email_btn).performClick();
        activity.findViewById(R.id.already_verified_button).performClick();
        // The activity is destroyed while both replies are still pending; the later toast shows
        // that the replies are still handled without the screen.
        controller.pause().stop().destroy();
        // Three requests: the first verify, the resend and the already-verified check.
        waitFor(() -> requests.size() == 3 && ShadowToast.getLatestToast() != null);
        assertEquals("There was a problem with internet connection. Please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingACaseStoresItAndOpensHome() throws Exception {
        // Only a case's messages and processes lists are answered; every other call gets a 404.
        serve(Screens::caseLists);
        off(() -> db.caseDao().insert(new Case(7, "Purchase of 1 High Street", "Purchase", "conveyancing", "Sam Law", 0)));
        CaseSelectionActivity activity = Robolectric.buildActivity(CaseSelectionActivity.class).setup().get();
        ListView cases = activity.findViewById(R.id.lv_cases);
        waitFor(() -> cases.getCount() == 1);
        assertEquals("Purchase of 1 High Street", cases.getAdapter().getItem(0));

        // Clicking position 0 stores id 7 as the selected case and starts home.
        cases.performItemClick(null, 0, 0);
        assertEquals(7, prefs.getLong("SELECTED_CASE_ID", 0));
        assertEquals(HomeActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void homeListsToDosAndCompletedAndRefreshes() throws Exception {
        loggedInWithCase();
        off(() -> {
            db.updateDao().insert(update(1, "Your details", 1));
            db.updateDao().insert(update(2, "Welcome letter", 0));
            // Update 4 belongs to case 8, not the selected case 7, so it must appear in neither
            // section.
            db.updateDao().insert(new CaseUpdate(4, "document", "Will draft", "s", 0, 1, null, null, new Date(), new Date(), 8, "Sam Law"));
            // An unanswered questionnaire keeps update 1 a to-do.
            db.questionnairesDao().insert(new Questionnaires(20, "Your details", 20, 1, 0, 0, null, new Date(), new Date()));
        });
        // Update 3 is a to-do with one questionnaire and arrives only through the refresh of case
        // 7 below.
        String newUpdate = "{\"id\":3,\"type\":\"questionnaire\",\"sender_name\":\"Sam Law\",\"title\":\"Bank details\",\"todo\":1,"
                + "\"created_at\":\"2026-12-12T10:00:00.000Z\",\"updated_at\":\"2026-12-12T10:00:00.000Z\",\"summary\":\"Send them\","
                + "\"rating\":0,\"documents\":[],\"questionnaires\":[{\"id\":21,\"name\":\"Bank details\",\"questionnaire_id\":21,"
                + "\"update_id\":3,\"created_at\":\"2026-12-12T10:00:00.000Z\",\"updated_at\":\"2026-12-12T10:00:00.000Z\","
                + "\"questions\":[],\"attachments\":[]}],\"videocalls\":[]}";
        serve(request -> {
            if (call(request).startsWith("GET /api/v1/cases/7")) {
                return json("{\"id\":7,\"title\":\"Purchase of 1 High Street\",\"subject\":\"Purchase\",\"case_type\":\"conveyancing\","
                        + "\"solicitor\":\"Sam Law\",\"outstanding_updates\":1,\"updates\":[" + newUpdate + "]}");
            }
            // User 3's case list gets CASES; other paths fall through to caseLists, then to 404.
            return call(request).startsWith("GET /api/v1/users/3/cases") ? json(CASES) : caseLists(request);
        });

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView otherCases = activity.findViewById(R.id.btn_other_cases);
        // Waits until the other-cases label is formatted with 2, the count of stored cases.
        waitFor(() -> otherCases.getText().toString().equals(activity.getString(R.string.other_cases, 2)));
        // section0 is the tag of the to-do tab's fragment.
        RecyclerView todos = ((TodosFragment) activity.getSupportFragmentManager().findFragmentByTag("section0")).getRecyclerView();
        waitFor(() -> titles(todos).contains("Your details"));
        // Update 2 is completed and update 4 is on the other case, so neither may be listed.
        assertFalse(titles(todos).contains("Welcome letter") || titles(todos).contains("Will draft"));

        ((TodosFragment) activity.getSupportFragmentManager().findFragmentByTag("section0")).onRefresh();
        waitFor(() -> titles(todos).contains("Bank details"));
        assertTrue(requests.toString(), requests.stream().anyMatch(call -> call.startsWith("GET /api/v1/cases/7")));

        ((AHBottomNavigation) activity.findViewById(R.id.home_bottom_nav)).setCurrentItem(HomeActivity.SECTION_COMPLETED);
        // After switching to the completed tab, that tab's list is looked up through its section1
        // tag.
        RecyclerView completed = activity.getSupportFragmentManager().findFragmentByTag("section1").getView().findViewById(R.id.frv_updates_list);
        waitFor(() -> titles(completed).contains("Welcome letter"));
        assertFalse(titles(completed).contains("Your details"));

        // A section whose view is gone no longer observes its list.
        Fragment todosSection = activity.getSupportFragmentManager().findFragmentByTag("section0");
        Fragment completedSection = activity.getSupportFragmentManager().findFragmentByTag("section1");
        // commitNow detaches both sections at once, which destroys their views, so any observers
        // tied to those views must be gone by the checks below.
        activity.getSupportFragmentManager().beginTransaction().detach(todosSection).detach(completedSection).commitNow();
        // A ViewModelProvider built on a fragment returns that fragment's own HomeViewModel.
        assertFalse(new ViewModelProvider(todosSection).get(HomeViewModel.class).todos.hasObservers());
        assertFalse(new ViewModelProvider(completedSection).get(HomeViewModel.class).completed.hasObservers());
    }

    @Test
    public void toDoIsCompletedOnceItsQuestionnairesAreDoneOrItsDocumentsRead() throws Exception {
        loggedInWithCase();
        Date done = new Date();
        off(() -> {
            db.updateDao().insert(update(1, "Your details", 1));
            // Update 1's questionnaire has a completion time; update 2's questionnaire has none.
            db.questionnairesDao().insert(new Questionnaires(20, "Your details", 20, 1, 0, 0, done, done, done));
            db.updateDao().insert(update(2, "Bank details", 1));
            db.questionnairesDao().insert(new Questionnaires(21, "Bank details", 21, 2, 0, 0, null, done, done));
            // A document that needs no signature is done once read.
            db.updateDao().insert(update(3, "Welcome pack", 1));
            // A document for update 3 with all of its times set.
            db.documentDao().insert(new Document(3, 30, "pack.pdf", done, done, done));
        });
        serve(Screens::caseLists);

        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> off(() -> db.updateDao().getSyncUpdate(1).getTodo() + db.updateDao().getSyncUpdate(3).getTodo()) == 0);
        CaseUpdate completed = off(() -> db.updateDao().getSyncUpdate(1));
        // The local edit is newer than the server's copy, so a sync sends it instead of overwriting it.
        assertEquals(completed.getCompleted_at(), completed.getUpdated_at());
        // Update 2's questionnaire is unanswered, so it stays a to-do.
        assertEquals(1, (int) off(() -> db.updateDao().getSyncUpdate(2).getTodo()));
    }

    @Test
    public void logoutForgetsTheUserAndItsCasesAndReturnsToLogin() throws Exception {
        loggedInWithCase();
        off(() -> db.updateDao().insert(update(1, "Your details", 1)));
        serve(Screens::caseLists);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        activity.findViewById(R.id.btn_logout).performClick();
        // The login screen is started at once, while the tables are cleared in the background and
        // polled below.
        assertEquals(LoginActivity.class.getName(), nextScreen(activity));
        waitFor(() -> off(() -> db.loginCredentialsDao().getLoginCredentialsSync() == null
                && db.caseDao().getAllCasesSync().isEmpty() && db.updateDao().getSyncUpdate(1) == null));
        // The stored login token is removed too.
        assertNull(prefs.getString("LOGIN_TOKEN", null));
    }

    @Test
    public void pushRaisesANotificationThatOpensItsScreen() throws Exception {
        InCaseFirebaseMessagingService service = Robolectric.setupService(InCaseFirebaseMessagingService.class);
        // push takes key-value pairs; a document push with id 5 must open home with the type and
        // id as extras.
        service.onMessageReceived(push("type", "document", "id", "5", "title", "New document", "message", "Please sign the contract"));
        // The notification is found by its title, and the saved intent of its pending intent is
        // the screen it would open.
        Intent home = shadowOf(notification("New document").contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("document", home.getStringExtra("updateType"));
        assertEquals("5", home.getStringExtra("id"));
        assertEquals("Please sign the contract", notification("New document").extras.getString(Notification.EXTRA_TEXT));

        // A case push opens case selection instead of home.
        service.onMessageReceived(push("type", "case", "title", "New case"));
        Intent cases = shadowOf(notification("New case").contentIntent).getSavedIntent();
        assertEquals(CaseSelectionActivity.class.getName(), cases.getComponent().getClassName());
    }

    @Test
    public void pushAboutTheOtherCaseOpensItsUpdateOnceTheHomeScreenSyncsIt() throws Exception {
        loggedInWithCase();
        boolean[] homeOpen = {false};
        // Until homeOpen is set, every case fetch gets a 500, so the service's own refresh stores
        // nothing; after that, case 8 returns update 30.
        serve(request -> {
            if (homeOpen[0] && call(request).startsWith("GET /api/v1/cases/8")) {
                return json("{\"id\":8,\"title\":\"Will\",\"updates\":[{\"id\":30,\"type\":\"document\",\"sender_name\":\"Sam Law\","
                        + "\"title\":\"Your will\",\"todo\":1,\"created_at\":\"2026-12-12T10:00:00.000Z\",\"updated_at\":\"2026-12-12T10:00:00.000Z\","
                        + "\"summary\":\"Please sign your will\",\"rating\":0,\"documents\":[],\"questionnaires\":[],\"videocalls\":[]}]}");
            }
            return call(request).startsWith("GET /api/v1/cases/") ? new MockResponse().setResponseCode(500) : caseLists(request);
        });
        InCaseFirebaseMessagingService service = Robolectric.setupService(InCaseFirebaseMessagingService.class);
        // Run on a worker thread; receiving the push switches the selected case to 8.
        off(() -> service.onMessageReceived(push("type", "document", "id", "30", "case_id", "8", "title", "Your will")));
        assertEquals(8, prefs.getLong("SELECTED_CASE_ID", 0));

        // The service's refresh went to the api_base_url setting; the home screen syncs here.
        NetworkConfiguration.INCASE_API_BASEURL = server.url("/").toString();
        // From here the home screen's fetch of case 8 succeeds.
        homeOpen[0] = true;
        // Home is started with the notification's intent and must itself start the update's
        // screen, whose summary fills once the sync stores update 30.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(notification("Your will").contentIntent).getSavedIntent()).setup().get();
        MessageActivity update = Robolectric.buildActivity(MessageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView summary = update.findViewById(R.id.tv_message_summary);
        waitFor(() -> summary.getText().toString().equals("Please sign your will"));
    }

    /** A push as Firebase hands it over: its data, key after key with each value. */
    private static RemoteMessage push(String... data) {
        Bundle bundle = new Bundle();
        // Arguments are read in pairs, so an odd count reads past the end of the array.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private Notification notification(String title) {
        // Returns the first notification whose title extra matches, and fails the test with an
        // AssertionError when there is none.
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void newTokenIsSentToTheServer() throws Exception {
        // The devices route answers with a device record; every other call gets a 404.
        serve(request -> call(request).startsWith("POST /api/v1/devices") ? json("{\"type\":\"fcm\",\"token\":\"device-1\"}") : null);
        prefs.edit().putString("LOGIN_TOKEN", "token-3").apply();
        InCaseFirebaseMessagingService service = Robolectric.setupService(InCaseFirebaseMessagingService.class);
        // Setting up the service sets the base URL to the api_base_url resource, so the URL is
        // pointed at this server only afterwards.
        assertEquals(app.getString(R.string.api_base_url), NetworkConfiguration.INCASE_API_BASEURL);
        NetworkConfiguration.INCASE_API_BASEURL = server.url("/").toString();
        service.onNewToken("device-1");

        // Waits up to 10 s for the server to receive the request and gets null on timeout, which
        // the next assertion catches.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("Bearer token-3", request.getHeader("Authorization"));
        // The dispatcher logs on the server's thread, so the logged body is awaited before it is
        // read.
        waitFor(() -> !requests.isEmpty());
        String body = requests.get(0);
        assertTrue(body, body.contains("\"token\":\"device-1\"") && body.contains("\"type\":\"fcm\""));
        // The new token is also saved in preferences under FIREBASE_TOKEN.
        assertEquals("device-1", prefs.getString("FIREBASE_TOKEN", null));
    }
}
