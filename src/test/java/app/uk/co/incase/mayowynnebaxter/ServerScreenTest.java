/*
 * Gives each screen test its own MockWebServer and points the app's API base URL at it. It also
 * stores a login token in the app's preferences and rebuilds the singleton database and
 * repositories, then clears every table on a worker thread. Subclasses install routes with serve.
 * The dispatcher logs each request into requests before routing it and turns a route's null answer
 * into a 404. After each test the server is shut down and the singletons are dropped again, so the
 * next test's application starts with nothing left from this one.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.app.Application;
import android.content.Context;

import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.NetworkConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Screens and jobs run against a MockWebServer standing for the firm's server, with a logged-in
 * token and an empty database.
 */
public abstract class ServerScreenTest {
    protected MockWebServer server;
    protected Application app;
    protected AppDatabase db;
    /** "METHOD /path?query body" of each call the served routes saw. */
    protected final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // Assigned before any screen is built, so requests made by the rebuilt repositories go to
        // this test's server port.
        NetworkConfiguration.INCASE_API_BASEURL = server.url("/").toString();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putString("LOGIN_TOKEN", "token-1").commit();
        // The reset must come before getDatabase; otherwise the database singleton would still
        // hold the previous test's application context.
        Screens.resetRepositories();
        db = AppDatabase.getDatabase(app);
        // clearAllTables is a blocking Room call, so it runs through Screens.off rather than on
        // the test thread.
        Screens.off(() -> db.clearAllTables());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        Screens.resetRepositories();
    }

    /** The server answers with the routes' response, 404 where they give none. */
    protected void serve(Function<RecordedRequest, MockResponse> routes) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is read here, once, before routing, so a route that needs the body
                // reads it from the last entry of requests instead of the request's buffer.
                requests.add(Screens.call(request) + " " + request.getBody().readUtf8());
                MockResponse response = routes.apply(request);
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
    }
}
