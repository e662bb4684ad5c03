// Stand-in for the identity-check SDK's face detector (not served): the result kinds it reports,
// which the host feeds to FaceResultHandler. It detects nothing itself.
package com.sumsub.sns.core.domain

import android.graphics.Bitmap
import android.graphics.RectF

class FaceDetector {
    data class Size(val width: Int, val height: Int)

    sealed class FaceDetectorResult(val image: Bitmap) {
        class NoFace(image: Bitmap) : FaceDetectorResult(image)
        class TooManyFaces(image: Bitmap) : FaceDetectorResult(image)
        class NotInCaptureBox(image: Bitmap, val faceBox: RectF) : FaceDetectorResult(image)
        class Error(image: Bitmap) : FaceDetectorResult(image)
        class FaceSegment(image: Bitmap, val faceBox: RectF, val trackSize: Size) : FaceDetectorResult(image)
    }
}
