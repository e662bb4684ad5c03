package app.uk.co.incase.mayowynnebaxter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.NetworkConfiguration;
import app.uk.co.incase.mayowynnebaxter.repositories.Documents;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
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
    protected final ExecutorService background = Executors.newSingleThreadExecutor();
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
        // The repository keeps the first context it is given; each test starts its own.
        Field instance = Documents.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = AppDatabase.getDatabase(app);
        off(() -> db.clearAllTables());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        background.shutdown();
    }

    /** Database work may not run on the main thread, which is the test's. */
    protected <T> T off(Callable<T> work) throws Exception {
        return background.submit(work).get();
    }

    protected void off(Runnable work) throws Exception {
        background.submit(work).get();
    }

    /** Lets the main looper run posted work (LiveData, Retrofit callbacks) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
