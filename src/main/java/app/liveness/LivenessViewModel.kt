package app.liveness

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.sumsub.sns.core.CommonRepository
import com.sumsub.sns.core.SettingsRepository
import com.sumsub.sns.core.data.model.AnswerType
import com.sumsub.sns.core.data.model.SNSLivenessReason
import com.sumsub.sns.core.domain.FaceDetector
import com.sumsub.sns.core.domain.SendLogUseCase
import java.util.Timer
import kotlinx.coroutines.flow.MutableSharedFlow
import liveness.liveness.liveness.liveness.data.FaceVerificationRepository
import liveness.liveness.liveness.liveness.data.LivenessRepository

/**
 * State of the face-liveness step. FaceResultHandler counts accepted face frames in
 * acceptedFrames until it reaches requiredFrames, the number the screen asks for, and the timer
 * tasks then post the completed and loading states. Some fields are public for the Java timer
 * tasks; the SDK's repositories it is built with are the SDK's own to use.
 */
class LivenessViewModel(
    faceDetector: FaceDetector,
    gson: Gson,
    livenessRepository: LivenessRepository,
    faceVerificationRepository: FaceVerificationRepository,
    val settingsPreferences: SettingsRepository,
    commonRepository: CommonRepository,
    flowName: String?,
    sendLogUseCase: SendLogUseCase,
) : ViewModel() {

    @JvmField
    val stateLiveData = MutableLiveData<LivenessState>()
    val actionLiveData = MutableLiveData<LivenessAction>()

    /** Frames to send on with their size and a label, "OK" or "NOT_ALIGNED". */
    val frameFlow = MutableSharedFlow<Triple<Bitmap, FaceDetector.Size, String>>()

    var acceptedFrames = 0
    var requiredFrames = 0
    var lastCaptureTime = 0L
    var lastResultTime = 0L

    /** Set by the screen once it is ready for frames; face frames are counted only after that. */
    var ready = false
    var completionTimer: Timer? = null

    @JvmField
    var loadingTimer: Timer? = null

    /** The image the completed state shows; the screen sets it. */
    @JvmField
    var blurredLastImage: Bitmap? = null

    /** The finish reason and answer type of the check, once the answer has come. */
    val resultLiveData = MutableLiveData<Pair<SNSLivenessReason, AnswerType>>()

    fun finish(reason: SNSLivenessReason, answerType: AnswerType) {
        // postValue lets the result be reported from any thread. Only the latest value posted
        // before the main thread runs is delivered.
        resultLiveData.postValue(reason to answerType)
    }

    /**
     * The states the screen renders. The loading state follows the completed state two seconds
     * later (see PostCompletedStateTask).
     */
    sealed class LivenessState {
        data class ProgressState(val progress: Float) : LivenessState()
        /**
         * The image is null if the screen never set blurredLastImage.
         */
        data class CompletedState(val image: Bitmap?) : LivenessState()
        data object LoadingState : LivenessState()
    }
}
