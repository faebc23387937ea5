/*
 * Opens the back camera and shows its preview on a surface. Each preview frame is handed to the
 * current frame processor. start reads the camera's orientation, applies the stored flash mode,
 * and installs a preview callback that passes each frame with its size and rotation. stop and
 * release undo this in the reverse order. flashMode is kept across restarts, so a mode set while
 * the camera is closed takes effect on the next start.
 */
package net.zalrenia.scanner.ml

import android.hardware.Camera
import android.view.SurfaceHolder
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Opens the back camera, shows its preview on a surface and hands every preview frame (NV21) to
 * the frame processor.
 */
@Suppress("DEPRECATION")
class CameraSource(private val graphicOverlay: GraphicOverlay) {

    /**
     * Non-null only while a camera is open. start returns early while this is set, so a second
     * start does not open another camera.
     */
    private var camera: Camera? = null

    /**
     * Setting a new processor stops the one before it.
     */
    var frameProcessor: FrameProcessorBase<*>? = null
        set(value) {
            // The previous processor is stopped before it is replaced, so only one processor ever
            // receives frames.
            field?.stop()
            field = value
        }

    /**
     * The flash mode asked for last; it is applied when the camera opens.
     */
    var flashMode: String? = null
        private set

    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder) {
        if (camera != null) return

        val info = Camera.CameraInfo()
        // Uses the first camera whose facing is back. If there is none, it falls back to camera id
        // 0.
        val cameraId = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
        } ?: 0
        val camera = Camera.open(cameraId) ?: throw IOException("Could not open the camera")

        val parameters = camera.parameters
        flashMode?.let { parameters.flashMode = it }
        camera.parameters = parameters

        // The preview size and rotation are read once here and reused for every frame the callback
        // delivers.
        val size = parameters.previewSize
        // Maps the sensor orientation to a rotation constant. For example, 270 gives ROTATION_270,
        // and any value other than 90, 180 or 270 gives ROTATION_0.
        val rotation = when (info.orientation) {
            90 -> FirebaseVisionImageMetadata.ROTATION_90
            180 -> FirebaseVisionImageMetadata.ROTATION_180
            270 -> FirebaseVisionImageMetadata.ROTATION_270
            else -> FirebaseVisionImageMetadata.ROTATION_0
        }
        camera.setDisplayOrientation(info.orientation)
        camera.setPreviewCallback { data, _ ->
            frameProcessor?.process(ByteBuffer.wrap(data), size.width, size.height, rotation, graphicOverlay)
        }
        camera.setPreviewDisplay(surfaceHolder)
        camera.startPreview()
        this.camera = camera
    }

    fun stop() {
        camera?.apply {
            // The callback is removed before the camera is released, so no frame reaches the
            // processor from a released camera.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        // Clears the overlay so graphics from the last frame do not stay on screen after the
        // camera stops.
        graphicOverlay.clear()
    }

    fun release() {
        stop()
        // Assigning null goes through the setter, which also stops the current processor.
        frameProcessor = null
    }

    fun updateFlashMode(mode: String) {
        flashMode = mode
        // If a camera is open, the mode is applied now. Otherwise it is only stored and applied by
        // the next start.
        camera?.let {
            val parameters = it.parameters
            parameters.flashMode = mode
            it.parameters = parameters
        }
    }
}
