package app.uk.co.incase.mayowynnebaxter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.NetworkConfiguration;
import app.uk.co.incase.mayowynnebaxter.repositories.DeskDrawer;
import app.uk.co.incase.mayowynnebaxter.repositories.Documents;
import app.uk.co.incase.mayowynnebaxter.repositories.Questionnaires;
import app.uk.co.incase.mayowynnebaxter.repositories.Signatories;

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
        clearSingletons();
        db = AppDatabase.getDatabase(app);
        off(() -> db.clearAllTables());
    }

    /**
     * The repositories, and the factory of the view models, keep the first activity or
     * application they are given; each test starts with its own, and leaves none behind.
     */
    private static void clearSingletons() throws Exception {
        for (Class<?> repository : new Class<?>[]{Questionnaires.class, Documents.class, Signatories.class, DeskDrawer.class}) {
            clear(repository, "instance");
        }
        clear(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
    }

    private static void clear(Class<?> owner, String field) throws Exception {
        Field instance = owner.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        background.shutdown();
        clearSingletons();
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
