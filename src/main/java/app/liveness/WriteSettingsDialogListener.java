/*
 * Dialog button listener that closes the dialog, clears the fragment's CcNH03k5D1zMIVxg reference
 * and opens the system screen where the user can allow modifying system settings.
 */
package app.liveness;

import android.content.DialogInterface;
import android.content.Intent;

import com.sumsub.sns.prooface.presentation.SNSLiveness3dFaceFragment;

public final class WriteSettingsDialogListener implements DialogInterface.OnClickListener {

    public final SNSLiveness3dFaceFragment fragment;

    public WriteSettingsDialogListener(SNSLiveness3dFaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Any button triggers the same steps, since the button index is ignored.
        dialogInterface.dismiss();
        this.fragment.CcNH03k5D1zMIVxg = null;
        // Opens the system write-settings screen in a new task.
        this.fragment.startActivity(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
