/*
 * Checks the liveness view model's rules through FaceResultHandler and LivenessAnswerTask on a
 * fragment added without a container view. Each test builds a fresh activity and fragment. The
 * framesOf helper collects each emitted frame's third component into a list, so frame kinds can be
 * compared. Timing is set by moving lastResultTime and lastCaptureTime back rather than by
 * sleeping. The main looper is idled before any LiveData value is read.
 */
package app.liveness

import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import app.liveness.LivenessViewModel.LivenessState
import com.sumsub.sns.core.ServiceLocator
import com.sumsub.sns.core.Session
import com.sumsub.sns.core.data.model.AnswerType
import com.sumsub.sns.core.data.model.SNSLivenessReason
import com.sumsub.sns.core.domain.FaceDetector
import com.sumsub.sns.core.domain.FaceDetector.FaceDetectorResult
import com.sumsub.sns.prooface.presentation.SNSLiveness3dFaceFragment
import kotlinx.coroutines.launch
import liveness.liveness.liveness.liveness.liveness.LivenessAnswer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LivenessTest {
    private val image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
    private val box = RectF(0f, 0f, 2f, 2f)
    private fun segment() = FaceDetectorResult.FaceSegment(image, box, FaceDetector.Size(4, 4))
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun fragment(): SNSLiveness3dFaceFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = SNSLiveness3dFaceFragment(ServiceLocator(Session("flow")))
        // Added with no container, which is enough for the view model paths checked here.
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        return fragment
    }

    /**
     * Records only the third component of each frame, such as OK or NOT_ALIGNED.
     */
    private fun framesOf(viewModel: LivenessViewModel) = mutableListOf<String>().also { frames ->
        viewModel.viewModelScope.launch { viewModel.frameFlow.collect { frames += it.third } }
    }

    @Test
    fun countsFaceFramesSpaced200msAsProgressAndSchedulesTheCompletionOnce() {
        val viewModel = fragment().viewModel
        val frames = framesOf(viewModel)
        val handler = FaceResultHandler(viewModel)
        viewModel.requiredFrames = 2
        handler(segment()) // not ready yet: held back
        viewModel.ready = true
        // Moving the last result time back 200 ms lets the next segment count; the one right after
        // it falls inside the 200 ms window and is ignored.
        viewModel.lastResultTime -= 200
        handler(segment())
        handler(segment()) // within 200 ms of the last one
        idle()
        assertEquals(1, viewModel.acceptedFrames)
        // One of two required frames gives progress 0.5.
        assertEquals(LivenessState.ProgressState(0.5f), viewModel.stateLiveData.value)
        viewModel.lastResultTime -= 200
        handler(segment())
        idle()
        assertEquals(LivenessState.ProgressState(1f), viewModel.stateLiveData.value)
        // The NOT_ALIGNED comes from a result before any frame was accepted, then one OK for each
        // accepted frame.
        assertEquals(listOf("NOT_ALIGNED", "OK", "OK"), frames)
        // Full progress alone does not schedule completion; the next segment does.
        assertNull(viewModel.completionTimer)
        handler(segment())
        val timer = viewModel.completionTimer!!
        viewModel.lastResultTime -= 200
        handler(segment())
        timer.cancel()
        // A later segment past the 200 ms spacing keeps the same timer and adds no frame, so
        // completion is scheduled once and frames stop at the required count.
        assertSame(timer, viewModel.completionTimer)
        assertEquals(2, viewModel.acceptedFrames)
    }

    @Test
    fun postsAnActionPerResultAndANotAlignedFrameAtMostEvery8Seconds() {
        val viewModel = fragment().viewModel
        val frames = framesOf(viewModel)
        val handler = FaceResultHandler(viewModel)
        viewModel.requiredFrames = 3
        // Each non-face result posts its own action.
        handler(FaceDetectorResult.NoFace(image))
        idle()
        assertEquals(LivenessAction.StartAction, viewModel.actionLiveData.value)
        handler(FaceDetectorResult.TooManyFaces(image))
        idle()
        assertEquals(LivenessAction.TooManyFaces, viewModel.actionLiveData.value)
        handler(FaceDetectorResult.NotInCaptureBox(image, box))
        idle()
        assertEquals(LivenessAction.NotInCaptureBoxAction(box), viewModel.actionLiveData.value)
        // Only the first of the three results produced a NOT_ALIGNED frame, since all came within
        // 8 seconds.
        assertEquals(listOf("NOT_ALIGNED"), frames)
        // Moving the capture time back 8000 ms lets an Error result emit a second NOT_ALIGNED.
        viewModel.lastCaptureTime -= 8000
        handler(FaceDetectorResult.Error(image))
        idle()
        assertEquals(listOf("NOT_ALIGNED", "NOT_ALIGNED"), frames)
        viewModel.acceptedFrames = 1 // once a face frame is accepted, no more
        viewModel.lastCaptureTime -= 8000
        handler(FaceDetectorResult.Error(image))
        idle()
        assertEquals(2, frames.size)
    }

    @Test
    fun mapsTheAnswerToAFinishReason() {
        val fragment = fragment()
        // Runs one answer through the task and reads the pair posted to resultLiveData after
        // idling.
        fun finish(type: AnswerType?, allowContinue: Boolean?): Pair<SNSLivenessReason, AnswerType>? {
            LivenessAnswerTask(fragment, LivenessAnswer(type, allowContinue)).run()
            idle()
            return fragment.viewModel.resultLiveData.value
        }
        assertEquals(SNSLivenessReason.VeritifcationSuccessfully to AnswerType.Green, finish(AnswerType.Green, false))
        assertEquals(SNSLivenessReason.CompletedUnsuccessfullyAllowContinue to AnswerType.Red, finish(AnswerType.Red, true))
        // A red answer with a null allowContinue gives UnknownInternalError, while a null type
        // with allowContinue true still gives the continue reason, paired with Red.
        assertEquals(SNSLivenessReason.UnknownInternalError to AnswerType.Red, finish(AnswerType.Red, null))
        assertEquals(SNSLivenessReason.CompletedUnsuccessfullyAllowContinue to AnswerType.Red, finish(null, true))
    }
}
