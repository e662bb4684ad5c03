/*
 * Dialog click handler that dismisses the dialog, sets a fragment field to null and saves the
 * settings-dialog preference in the background.
 */
package app.liveness

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import com.sumsub.sns.prooface.presentation.SNSLiveness3dFaceFragment
import kotlinx.coroutines.launch

class SettingsDialogClickListener(private val fragment: SNSLiveness3dFaceFragment) :
    DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
        fragment.CcNH03k5D1zMIVxg = null
        val viewModel = fragment.viewModel
        // Launched in the view model's scope, so the preference write continues past this click
        // and onClick returns at once.
        viewModel.viewModelScope.launch {
            viewModel.settingsPreferences.setDontShowSettingsDialog()
        }
    }
}
