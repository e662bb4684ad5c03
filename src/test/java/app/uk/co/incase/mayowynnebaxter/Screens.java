package app.uk.co.incase.mayowynnebaxter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.NetworkConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * What the screen tests share: the server the app talks to, the repositories made anew for each
 * test's application, database work off the main thread, and waiting for background work.
 */
final class Screens {

    private Screens() {
    }

    /** A server answering with the routes' response, 404 where they give none. */
    static MockWebServer server(Function<RecordedRequest, MockResponse> routes) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = routes.apply(request);
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        NetworkConfiguration.INCASE_API_BASEURL = server.url("/").toString();
        return server;
    }

    /** "METHOD /path?query" of a request. */
    static String call(RecordedRequest request) {
        return request.getMethod() + " " + request.getPath();
    }

    /** The lists a case's refresh fetches besides the case: its messages and processes. */
    static MockResponse caseLists(RecordedRequest request) {
        return call(request).startsWith("GET /api/v1/messages") || call(request).startsWith("GET /api/v1/processes") ? json("[]") : null;
    }

    static MockResponse json(String body) {
        return new MockResponse().setBody(body).setHeader("Content-Type", "application/json");
    }

    /**
     * The database, the repositories and the view models' factory are singletons holding the
     * context of the test that made them; each test has a new application, so they are dropped and made anew, empty.
     */
    static void resetRepositories() throws Exception {
        // The view models' factory keeps the first application it was given, too.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        Field database = AppDatabase.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((AppDatabase) database.get(null)).close();
            database.set(null, null);
        }
        for (String name : new String[]{"repositories.DeskDrawer", "repositories.Messaging",
                "repositories.Processes", "repositories.Users", "repositories.Documents", "repositories.DocumentOptions",
                "repositories.Questionnaires", "repositories.Signatories"}) {
            Class<?> repository = Class.forName("app.uk.co.incase.mayowynnebaxter." + name);
            for (Field field : repository.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == repository) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Room refuses blocking queries on the main thread, which is the test thread. */
    static <T> T off(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    static void off(Runnable work) throws Exception {
        Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** Runs the main looper while background work goes on, until the condition holds (10 s). */
    static void waitFor(BooleanSupplier condition) {
        boolean met = false;
        for (int i = 0; i < 200 && !(met = condition.getAsBoolean()); i++) {
            // The clock moves on too, so that posted frames (layout) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(met);
    }
}
