/*
 * Turns camera frames into barcode hits for the scanner presenter and drives the reticle animation
 * shown on the overlay. Each frame goes to the shared ML Kit detector through detectInImage, and
 * the resulting list reaches onSuccess, which acts only while the presenter has scanning enabled.
 * The animator is shared with the reticle graphic added in init, so starting or cancelling it here
 * changes how that graphic draws on the next invalidate. stop closes the detector and only logs an
 * IOException.
 */
package net.zalrenia.scanner.ml.barcodedetection

import android.graphics.Color
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import java.io.IOException
import net.zalrenia.scanner.ml.CameraReticleAnimator
import net.zalrenia.scanner.ml.FrameProcessorBase
import net.zalrenia.scanner.ml.GraphicOverlay
import net.zalrenia.scanner.mvp.presenter.CameraScannerPresenter

/** Processor for the barcode detector.  */
class BarcodeProcessor(graphicOverlay: GraphicOverlay, private val cameraPresenter: CameraScannerPresenter) :
    FrameProcessorBase<List<FirebaseVisionBarcode>>() {

    companion object {
        private const val TAG = "BarcodeProcessor"
    }

    private val detector: FirebaseVisionBarcodeDetector = FirebaseVision.getInstance().visionBarcodeDetector
    private val cameraReticleAnimator = CameraReticleAnimator(graphicOverlay)

    init {
        // The graphic receives this processor's animator, so both refer to one animation state.
        graphicOverlay.add(BarcodeReticleGraphic(graphicOverlay, Color.BLACK, cameraReticleAnimator))
    }

    override fun detectInImage(image: FirebaseVisionImage): Task<List<FirebaseVisionBarcode>> {
        return detector.detectInImage(image)
    }

    override fun onSuccess(
        image: FirebaseVisionImage,
        results: List<FirebaseVisionBarcode>,
        graphicOverlay: GraphicOverlay
    ) {
        // While scanning is off, frames are ignored entirely: no animation, no presenter call, no
        // redraw.
        if (!cameraPresenter.scanningEnabled) return

        // Only the first barcode in a frame is reported, and any others in the same list are
        // ignored.
        val barcode = results.firstOrNull()

        cameraReticleAnimator.start()

        if (barcode != null) {
            cameraReticleAnimator.cancel()

            // A barcode without a raw value is still reported, as an empty string.
            cameraPresenter.barcodeFound(barcode.rawValue ?: "")
        }

        // The redraw happens even for frames with no barcode, so the reticle keeps following the
        // animator.
        graphicOverlay.invalidate()
    }

    override fun onFailure(e: Exception) {
        Log.e(TAG, "Barcode detection failed!", e)
    }

    override fun stop() {
        try {
            detector.close()
        } catch (e: IOException) {
            Log.e(TAG, "Failed to close barcode detector!", e)
        }
    }
}
