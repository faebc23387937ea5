package net.zalrenia.scanner.ml

import com.google.android.gms.tasks.Task
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import java.nio.ByteBuffer

/**
 * Runs a detector on camera frames, one frame at a time: frames that arrive while one is being
 * detected are dropped.
 */
abstract class FrameProcessorBase<T> {

    private var processing = false

    /**
     * data is an NV21 frame; rotation is one of FirebaseVisionImageMetadata's ROTATION_ values.
     */
    fun process(data: ByteBuffer, width: Int, height: Int, rotation: Int, graphicOverlay: GraphicOverlay) {
        if (processing) return
        processing = true
        val metadata = FirebaseVisionImageMetadata.Builder()
            .setWidth(width)
            .setHeight(height)
            .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
            .setRotation(rotation)
            .build()
        val image = FirebaseVisionImage.fromByteBuffer(data, metadata)
        detectInImage(image)
            .addOnSuccessListener { results ->
                processing = false
                onSuccess(image, results, graphicOverlay)
            }
            .addOnFailureListener { e ->
                processing = false
                onFailure(e)
            }
    }

    open fun stop() {
    }

    protected abstract fun detectInImage(image: FirebaseVisionImage): Task<T>

    protected abstract fun onSuccess(image: FirebaseVisionImage, results: T, graphicOverlay: GraphicOverlay)

    protected abstract fun onFailure(e: Exception)
}
