package app.uk.co.incase.mayowynnebaxter.utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog helpers shared by the screens.
 */
public class DialogUtils {

    /**
     * Shows a spinner with the message until the caller (or the repository it is handed to)
     * dismisses it; it cannot be cancelled, so the refresh it stands for ends it.
     */
    public static Dialog setProgressDialog(Context context, String message) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is in raw pixels, not dp, so it looks smaller on dense screens.
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setPadding(48, 0, 0, 0);
        layout.addView(messageTextView);

        // Neither the back key nor a touch outside closes it; only dismiss does.
        Dialog dialog = new AlertDialog.Builder(context).setCancelable(false).setView(layout).create();
        // Shown before it is returned, so the context must be able to show a window.
        dialog.show();
        return dialog;
    }
}
