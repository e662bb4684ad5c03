/*
 * Drives the liveness screen's view model through a whole run under Robolectric and prints every
 * state, action, finish result and frame it emits. Face results go in through FaceResultHandler:
 * first three rejecting results, then face segments until the completion timer exists. The run
 * then waits for the loading state and feeds three answers through LivenessAnswerTask. Last, it
 * clicks each dialog listener and the reset listener on the fragment. The main looper is idled
 * after each step, so work posted to the main thread runs and reaches the observers.
 */
package app.liveness

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import java.time.Duration
import com.sumsub.sns.core.ServiceLocator
import com.sumsub.sns.core.Session
import com.sumsub.sns.core.data.model.AnswerType
import com.sumsub.sns.core.domain.FaceDetector
import com.sumsub.sns.core.domain.FaceDetector.FaceDetectorResult
import com.sumsub.sns.prooface.presentation.SNSLiveness3dFaceFragment
import kotlinx.coroutines.launch
import liveness.liveness.liveness.liveness.liveness.LivenessAnswer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Does the identity-check SDK's part around the liveness step and prints what the step posts.
 * Run: mvn -B test -Dtest=LivenessExample
 */
@RunWith(RobolectricTestRunner::class)
class LivenessExample {
    /**
     * Runs everything queued on the paused Robolectric main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Attached to the activity's content view, so the fragment has views for the reset step
        // later.
        val fragment = SNSLiveness3dFaceFragment(ServiceLocator(Session("selfie-flow")))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val viewModel = fragment.viewModel
        viewModel.stateLiveData.observeForever { println("state  $it") }
        viewModel.actionLiveData.observeForever { println("action $it") }
        viewModel.resultLiveData.observeForever { println("finish ${it.first} ${it.second}") }
        // Collecting in the view model's scope prints frames as they are emitted, for as long as
        // that scope lives.
        viewModel.viewModelScope.launch {
            viewModel.frameFlow.collect { println("frame  ${it.third} ${it.second}") }
        }

        val image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        val box = RectF(8f, 8f, 40f, 40f)
        val handler = FaceResultHandler(viewModel)
        viewModel.requiredFrames = 3
        viewModel.blurredLastImage = image
        // These post StartAction, TooManyFaces and NotInCaptureBoxAction in turn, as LivenessTest
        // checks, while ready is still false.
        for (result in listOf(FaceDetectorResult.NoFace(image), FaceDetectorResult.TooManyFaces(image), FaceDetectorResult.NotInCaptureBox(image, box))) {
            handler(result)
            idle()
        }
        // Face segments only count once ready is true; earlier ones are held back.
        viewModel.ready = true
        // Sleeping 210 ms keeps each segment past the 200 ms spacing that accepted frames need, so
        // each one can count toward the three required frames.
        while (viewModel.completionTimer == null) {
            Thread.sleep(210)
            handler(FaceDetectorResult.FaceSegment(image, box, FaceDetector.Size(64, 48)))
            idle()
        }
        // Waits until the completion timer has moved the state to loading, idling so its change
        // reaches the observer.
        while (viewModel.stateLiveData.value != LivenessViewModel.LivenessState.LoadingState) {
            Thread.sleep(100)
            idle()
        }

        // Green without continue, red with continue and red without it, each printed as a finish
        // pair by the result observer.
        for (answer in listOf(LivenessAnswer(AnswerType.Green, false), LivenessAnswer(AnswerType.Red, true), LivenessAnswer(AnswerType.Red, false))) {
            LivenessAnswerTask(fragment, answer).run()
            idle()
        }

        // Each call shows a new dialog and stores it in the fragment's CcNH03k5D1zMIVxg field, so
        // every listener below acts on a live dialog that the fragment also holds.
        fun dialog() = AlertDialog.Builder(activity).setMessage("liveness").show().also { fragment.CcNH03k5D1zMIVxg = it }
        DialogDismissListener(fragment).onClick(dialog(), DialogInterface.BUTTON_NEGATIVE)
        println("dismiss: dialog field ${fragment.CcNH03k5D1zMIVxg}")
        WriteSettingsDialogListener(fragment).onClick(dialog(), DialogInterface.BUTTON_POSITIVE)
        // The write-settings listener starts an activity, whose action the shadow reports.
        println("write settings: started ${shadowOf(activity).nextStartedActivity.action}")
        SettingsDialogClickListener(fragment).onClick(dialog(), DialogInterface.BUTTON_NEUTRAL)
        idle()
        // Prints the settings preference after the neutral click.
        println("settings: don't show again ${viewModel.settingsPreferences.dontShowSettingsDialog}")
        ResetViewsClickListener(fragment).onClick(fragment.view)
        println("reset: container visibility ${fragment.BJYAvpe7fHVNBfYQ4ZGQbpQr05E8u()?.visibility}, title alpha ${fragment.BrgR3uHjN1()?.alpha}")
        // Advancing the looper by one second lets the title's alpha animation finish before the
        // second read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("reset: title alpha after its animation ${fragment.BrgR3uHjN1()?.alpha}")
        // Both timers are cancelled so neither fires after the run ends.
        viewModel.loadingTimer?.cancel()
        viewModel.completionTimer?.cancel()
    }
}
