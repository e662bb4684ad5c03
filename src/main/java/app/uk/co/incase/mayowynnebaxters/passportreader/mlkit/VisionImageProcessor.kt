package app.uk.co.incase.mayowynnebaxters.passportreader.mlkit

import android.graphics.Bitmap
import android.media.Image

import app.uk.co.incase.mayowynnebaxter.passportreader.mlkit.FrameMetadata

import com.google.firebase.ml.common.FirebaseMLException

import io.fotoapparat.preview.Frame

import java.nio.ByteBuffer

/**
 * Each overload takes one frame source and reports its outcome as a Boolean; stop() ends the model
 * and frees what it holds.
 */
interface VisionImageProcessor {

    /** Processes the images with the underlying machine learning models.  */
    @Throws(FirebaseMLException::class)
    fun process(data: ByteBuffer, frameMetadata: FrameMetadata): Boolean

    /** Processes the images with the underlying machine learning models.  */
    fun process(image: Image, rotation: Int): Boolean

    /** Processes the images with the underlying machine learning models.  */
    fun process(bitmap: Bitmap, rotation: Int): Boolean

    /** Processes the images with the underlying machine learning models.  */
    fun process(frame: Frame, rotation: Int): Boolean

    /** Stops the underlying machine learning model and release resources.  */
    fun stop()
}
