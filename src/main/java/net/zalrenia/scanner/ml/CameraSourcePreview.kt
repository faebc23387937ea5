/*
 * Hosts a SurfaceView that shows the camera preview and fills this view. A CameraSource starts
 * only when two things are both true: start has supplied the source, and the surface exists.
 * Whichever of these happens last triggers startIfReady. stop closes the camera and forgets the
 * source.
 */
package net.zalrenia.scanner.ml

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import java.io.IOException

/**
 * Shows the camera preview on a SurfaceView filling this view. The camera starts once the
 * surface exists.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val surfaceView = SurfaceView(context)

    private var cameraSource: CameraSource? = null

    /**
     * Set by the surface callbacks. It lets start wait for the surface instead of opening the
     * camera without a display.
     */
    private var surfaceAvailable = false

    init {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceAvailable = true
                try {
                    // Failures here cannot be thrown to a caller, so they are only logged and the
                    // camera stays closed.
                    startIfReady()
                } catch (e: IOException) {
                    Log.e(TAG, "Could not start the camera", e)
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Only the flag changes here. The camera is closed only by stop.
                surfaceAvailable = false
            }
        })
        addView(surfaceView)
    }

    @Throws(IOException::class)
    fun start(cameraSource: CameraSource) {
        this.cameraSource = cameraSource
        // If the surface does not exist yet, this does nothing, and surfaceCreated starts the
        // camera later.
        startIfReady()
    }

    fun stop() {
        cameraSource?.stop()
        // Dropping the source means a later surfaceCreated does not reopen the camera.
        cameraSource = null
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        if (surfaceAvailable) {
            cameraSource?.start(surfaceView.holder)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        surfaceView.layout(0, 0, right - left, bottom - top)
    }

    companion object {
        private const val TAG = "CameraSourcePreview"
    }
}
