package app.uk.co.incase.mayowynnebaxter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * What the tests share: the server's answers, the repositories made anew for each test's
 * application, database work off the main thread, and waiting for background work.
 */
public final class Screens {

    /**
     * This class holds static helpers only and is never instantiated.
     */
    private Screens() {
    }

    /** "METHOD /path?query" of a request. */
    public static String call(RecordedRequest request) {
        // getPath includes the query string, so routes that match with startsWith also match calls
        // that carry parameters.
        return request.getMethod() + " " + request.getPath();
    }

    /** The lists a case's refresh fetches besides the case: its messages and processes. */
    public static MockResponse caseLists(RecordedRequest request) {
        // Any other call gets null, which serve turns into a 404. Callers therefore place this
        // last in their routes.
        return call(request).startsWith("GET /api/v1/messages") || call(request).startsWith("GET /api/v1/processes") ? json("[]") : null;
    }

    /** The date as the server writes it. */
    public static String iso(long millis) {
        return DateUtils.toISO8601UTC(new Date(millis));
    }

    public static MockResponse json(String body) {
        return new MockResponse().setBody(body).setHeader("Content-Type", "application/json");
    }

    /**
     * The database, the repositories and the view models' factory are singletons holding the
     * context of the test that made them; each test has a new application, so they are dropped and made anew, empty.
     */
    public static void resetRepositories() throws Exception {
        // The view models' factory keeps the first application it was given, too.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // The field is private, so it is reached by reflection. The next request for the factory
        // makes a new one for the current application.
        factory.setAccessible(true);
        factory.set(null, null);
        Field database = AppDatabase.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        // The field is null before the first test. Otherwise the old database is closed before it
        // is dropped, so the previous test's connection does not stay open.
        if (database.get(null) != null) {
            ((AppDatabase) database.get(null)).close();
            database.set(null, null);
        }
        for (String name : new String[]{"repositories.DeskDrawer", "repositories.Messaging",
                "repositories.Processes", "repositories.Users", "repositories.Documents", "repositories.DocumentOptions",
                "repositories.Questionnaires", "repositories.Signatories"}) {
            // Names are relative to the app package. A renamed repository makes Class.forName
            // throw, and every test then fails at setup.
            Class<?> repository = Class.forName("app.uk.co.incase.mayowynnebaxter." + name);
            for (Field field : repository.getDeclaredFields()) {
                // Only static fields of the class's own type are cleared, which is the singleton;
                // any other statics keep their values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == repository) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Room refuses blocking queries on the main thread, which is the test thread. */
    public static <T> T off(Callable<T> work) throws Exception {
        // get() blocks until the work is done and rethrows its failure wrapped in an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    public static void off(Runnable work) throws Exception {
        Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** Runs the main looper while background work goes on, until the condition holds (10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean met = false;
        // The condition is checked before each round, so one that already holds runs no round. At
        // most 200 rounds of 50 ms looper time give 10 s, plus at least as much real sleep.
        for (int i = 0; i < 200 && !(met = condition.call()); i++) {
            // The clock moves on too, so that posted frames (layout) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait, and the assertion below then reports the last check.
                break;
            }
        }
        // A final idle runs whatever the last round posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(met);
    }
}
