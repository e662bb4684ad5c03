package app.liveness

import android.graphics.RectF

/** One-off instructions to the liveness screen, posted per face detector result. */
sealed class LivenessAction {
    data object StartAction : LivenessAction()
    data object TooManyFaces : LivenessAction()
    /**
     * Data classes compare by box, so two actions with equal boxes are equal.
     */
    data class NotInCaptureBoxAction(val box: RectF) : LivenessAction()
    data class FaceSegmentAction(val box: RectF) : LivenessAction()
}
