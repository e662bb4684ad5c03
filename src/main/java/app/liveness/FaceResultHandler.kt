/*
 * Turns each face detector result into updates on the shared LivenessViewModel: UI actions go to
 * actionLiveData, progress goes to stateLiveData, and tagged frames go to frameFlow. The handler
 * reads and rewrites the view model's timing fields (lastCaptureTime, lastResultTime), its counter
 * acceptedFrames and its completionTimer, so each call depends on what earlier calls stored there.
 * Before any frame is accepted, "NOT_ALIGNED" frames are sent at most once per 8000 ms. Once
 * ready, face segments are counted at most once per 200 ms until requiredFrames is reached. After
 * that a timer posts completion two seconds later.
 */
package app.liveness

import androidx.lifecycle.viewModelScope
import app.liveness.LivenessViewModel.LivenessState
import com.sumsub.sns.core.domain.FaceDetector
import com.sumsub.sns.core.domain.FaceDetector.FaceDetectorResult
import java.util.Timer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

/**
 * Handles each face detector result: may emit a throttled "NOT_ALIGNED" frame, then posts a UI
 * action per result type and, once ready, counts accepted face frames.
 */
class FaceResultHandler(private val viewModel: LivenessViewModel) :
    Function1<FaceDetectorResult, Unit> {

    override fun invoke(faceDetectorResult: FaceDetectorResult) {
        val image = faceDetectorResult.image
        // The time check passes once the clock reaches lastCaptureTime, and the first two checks
        // limit this to the period before any frame is counted.
        if (viewModel.acceptedFrames <= 0 && viewModel.requiredFrames != 0 && System.currentTimeMillis() - viewModel.lastCaptureTime >= 0) {
            val size = FaceDetector.Size(image.width, image.height)
            // Emitting to the flow suspends, so it runs in a launched coroutine and invoke returns
            // without waiting for collectors.
            viewModel.viewModelScope.launch {
                viewModel.frameFlow.emit(
                    Triple(
                        image,
                        size,
                        "NOT_ALIGNED"
                    )
                )
            }
            // This pushes the next check 8000 ms ahead: an emission at t=1000 allows the next one
            // only at t>=9000.
            viewModel.lastCaptureTime = System.currentTimeMillis() + 8000
        }
        when (faceDetectorResult) {
            is FaceDetectorResult.NoFace -> {
                viewModel.actionLiveData.postValue(LivenessAction.StartAction)
            }

            is FaceDetectorResult.TooManyFaces -> {
                viewModel.actionLiveData.postValue(LivenessAction.TooManyFaces)
            }

            is FaceDetectorResult.NotInCaptureBox -> {
                viewModel.actionLiveData.postValue(
                    LivenessAction.NotInCaptureBoxAction(
                        faceDetectorResult.faceBox
                    )
                )
            }

            is FaceDetectorResult.Error -> {
            }

            is FaceDetectorResult.FaceSegment -> {
                viewModel.actionLiveData.postValue(
                    LivenessAction.FaceSegmentAction(
                        faceDetectorResult.faceBox
                    )
                )
                // While not ready, every segment moves lastResultTime 200 ms ahead, so the first
                // frame counted after becoming ready comes at least 200 ms after the last earlier
                // segment.
                if (!viewModel.ready) {
                    viewModel.lastResultTime = System.currentTimeMillis() + 200
                } else {
                    // The completion timer is created only once, when acceptedFrames equals
                    // requiredFrames; the null check keeps repeated results from scheduling it
                    // again.
                    if (viewModel.acceptedFrames == viewModel.requiredFrames && viewModel.acceptedFrames > 0 && viewModel.completionTimer == null) {
                        val timer = Timer()
                        // PostCompletedStateTask runs on the Timer's own thread 2000 ms later, not
                        // on the calling thread.
                        timer.schedule(
                            PostCompletedStateTask(viewModel),
                            TimeUnit.SECONDS.toMillis(2L)
                        )
                        // The timer is stored so the null check above blocks scheduling it a
                        // second time.
                        viewModel.completionTimer = timer
                    }
                    // Nothing more is counted once acceptedFrames reaches requiredFrames, so a
                    // requiredFrames of zero always returns here.
                    if (viewModel.acceptedFrames >= viewModel.requiredFrames) {
                        return
                    }
                    // This limits counting to one frame per 200 ms window.
                    if (System.currentTimeMillis() - viewModel.lastResultTime >= 0) {
                        // The count is raised before the emit and before progress is posted, so
                        // the progress value includes this frame.
                        viewModel.acceptedFrames++
                        viewModel.viewModelScope.launch {
                            // Accepted frames carry the detector's trackSize instead of the image
                            // dimensions used for "NOT_ALIGNED".
                            viewModel.frameFlow.emit(
                                Triple(
                                    image,
                                    faceDetectorResult.trackSize,
                                    "OK"
                                )
                            )
                        }
                        // A frame counted at t=5000 lets the next one count only at t>=5200.
                        viewModel.lastResultTime = System.currentTimeMillis() + 200
                        // Progress is acceptedFrames over requiredFrames, for example 3 of 10
                        // gives 0.3.
                        viewModel.stateLiveData.postValue(
                            LivenessState.ProgressState(
                                viewModel.acceptedFrames.toFloat() / viewModel.requiredFrames
                            )
                        )
                    }
                }
            }
        }
    }
}
