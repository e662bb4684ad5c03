package app.uk.co.incase.mayowynnebaxter;

import android.app.Application;
import android.content.Context;

import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.NetworkConfiguration;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Screens run against a MockWebServer standing for the firm's server, with a logged-in token and
 * an empty database.
 */
public abstract class ServerScreenTest {
    protected MockWebServer server;
    protected Application app;
    protected AppDatabase db;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        NetworkConfiguration.INCASE_API_BASEURL = server.url("/").toString();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putString("LOGIN_TOKEN", "token-1").commit();
        Screens.resetRepositories();
        db = AppDatabase.getDatabase(app);
        off(() -> db.clearAllTables());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        Screens.resetRepositories();
    }

    protected <T> T off(Callable<T> work) throws Exception {
        return Screens.off(work);
    }

    protected void off(Runnable work) throws Exception {
        Screens.off(work);
    }

    protected static void waitFor(BooleanSupplier condition) {
        Screens.waitFor(condition);
    }
}
