/*
 * Drives the real login screen under Robolectric, drawing with native graphics, against whatever
 * server the API base URL names. For each screen it prints the visible texts and writes a PNG of
 * it under target/. Without a login system property it stops after the login screen. With
 * EMAIL:PASSWORD it fills both login steps, then follows each started activity through next.
 * Before printing, it polls with Screens.waitFor until the case list, the update rows and the
 * update's sender name are filled. It only prints and saves files; nothing is asserted beyond
 * those waits.
 */
package app.uk.co.incase.mayowynnebaxter;

import static app.uk.co.incase.mayowynnebaxter.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: LoginActivity under Robolectric against the server the api_base_url setting
 * names (the stand-in in stubs/), printing the texts each screen shows and saving a screenshot of
 * it to target/start-NAME.png. With -Dlogin=EMAIL:PASSWORD it logs in and goes on through case
 * selection (the first case) and home to the newest update. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        show(activity, "login");
        String login = System.getProperty("login");
        if (login == null || login.isEmpty()) {
            return;
        }
        // Splits at the first colon only, so the password may itself contain colons; the value
        // needs at least one colon for credentials[1] to exist.
        String[] credentials = login.split(":", 2);
        ((EditText) activity.findViewById(R.id.et_email)).setText(credentials[0]);
        activity.findViewById(R.id.btn_next).performClick();
        ((EditText) activity.findViewById(R.id.et_password)).setText(credentials[1]);
        activity.findViewById(R.id.btn_log_me_in).performClick();

        activity = next(activity);
        ListView cases = activity.findViewById(R.id.lv_cases);
        // Cases arrive from background work, so the list is polled until the adapter has a row
        // before the first one is clicked.
        waitFor(() -> cases.getCount() > 0);
        show(activity, "cases");
        cases.performItemClick(cases.getAdapter().getView(0, null, cases), 0, 0);

        activity = next(activity);
        RecyclerView updates = activity.findViewById(R.id.frv_updates_list);
        // Waits until at least two rows are laid out, then clicks the first, newest child.
        waitFor(() -> updates.getChildCount() > 1);
        show(activity, "home");
        updates.getChildAt(0).performClick();

        Activity update = next(activity);
        waitFor(() -> ((TextView) update.findViewById(R.id.tv_sender_name)).getText().length() > 0);
        show(update, "update");
    }

    private static Activity next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        // The one-element array carries the started intent out of the lambda; waitFor keeps idling
        // the main looper until the previous screen has started one.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        Class<? extends Activity> screen =
                Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        // The next screen is built from that intent, so its extras reach it as they would in a
        // real launch.
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        // The decor view was measured during setup, so its width and height size the bitmap;
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text falls back to the hint, so empty input fields still print what they
            // ask for.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
