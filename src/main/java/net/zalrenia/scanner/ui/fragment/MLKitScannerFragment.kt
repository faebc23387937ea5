/*
 * Camera subclass of the scanner fragment, in which an ML Kit CameraSource draws onto a graphics
 * overlay and a BarcodeProcessor passes detections to the presenter. The source is built once per
 * view, a fresh processor is attached on each resume, the preview is stopped on pause and the
 * source is released when the view is destroyed. A previewRunning flag keeps start and stop from
 * running twice. A toolbar button switches the torch on and off and swaps its icon.
 */
package net.zalrenia.scanner.ui.fragment

import android.hardware.Camera
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import java.io.IOException
import net.zalrenia.scanner.R
import net.zalrenia.scanner.databinding.FragmentScannerMlKitBinding
import net.zalrenia.scanner.ml.CameraSource
import net.zalrenia.scanner.ml.barcodedetection.BarcodeProcessor
import net.zalrenia.scanner.mvp.presenter.CameraScannerPresenter
import net.zalrenia.scanner.mvp.view.ScannerView
import net.zalrenia.scanner.ui.fragment.base.BasePresenterFragment
import net.zalrenia.scanner.ui.widget.ScanResultView
import nucleus.factory.RequiresPresenter

@RequiresPresenter(CameraScannerPresenter::class)
class MLKitScannerFragment : BaseScannerFragment<CameraScannerPresenter>(), ScannerView {

    private var _binding: FragmentScannerMlKitBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private var cameraSource: CameraSource? = null

    /**
     * Set before the preview starts and cleared before it stops, so repeated onResume or onPause
     * calls never start or stop the preview twice.
     */
    private var previewRunning = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentScannerMlKitBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraSource = CameraSource(binding.cameraGraphicsOverlay)
        binding.toolbarLayout.btnBrightness.setOnClickListener { toggleFlashlight() }
    }

    /**
     * No title or action bar setup is done here; the layout's own toolbar is returned by
     * toolbar().
     */
    override val title: Nothing? = null

    override fun setupActionBar(ab: ActionBar) {
    }

    override fun onResume() {
        super.onResume()
        // super.onResume has already called presenter.onShow. Any running preview is stopped, so
        // startCameraPreview is sure to run with the freshly attached processor.
        stopCameraPreview()
        // Each resume builds a new processor tied to the current presenter, replacing the one from
        // the previous resume.
        cameraSource?.frameProcessor = BarcodeProcessor(binding.cameraGraphicsOverlay, presenter)
        startCameraPreview()
    }

    override fun onPause() {
        super.onPause()
        stopCameraPreview()
    }

    /**
     * onPause has already stopped the preview, so only the binding and the camera source remain to
     * be dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        cameraSource?.release()
        cameraSource = null
    }

    override fun scanResultView(): ScanResultView = binding.scanResultView

    override fun toolbar(): Toolbar = binding.toolbarLayout.widgetToolbar

    override fun ticketCountView(): TextView = binding.ticketCountView

    override fun toggleFlashlight() {
        // Any mode other than torch, including null when there is no camera source, switches to
        // torch; the icon changes even when cameraSource is null.
        if (cameraSource?.flashMode != Camera.Parameters.FLASH_MODE_TORCH) {
            cameraSource?.updateFlashMode(Camera.Parameters.FLASH_MODE_TORCH)
            binding.toolbarLayout.btnBrightness.setImageResource(R.drawable.ic_brightnes_on)
        } else {
            cameraSource?.updateFlashMode(Camera.Parameters.FLASH_MODE_OFF)
            binding.toolbarLayout.btnBrightness.setImageResource(R.drawable.ic_brightnes)
        }
    }

    private fun startCameraPreview() {
        // If start throws IOException, the source is released and nulled, so later resumes do
        // nothing until the view is recreated.
        val cameraSource = cameraSource ?: return
        if (!previewRunning) {
            try {
                // Set before start so the flag already reads true if start throws; the catch block
                // resets it.
                previewRunning = true
                binding.cameraSourcePreview.start(cameraSource)
            } catch (e: IOException) {
                Log.e(BasePresenterFragment::class.java.simpleName, "Failed to start camera preview!", e)
                cameraSource.release()
                previewRunning = false
                this.cameraSource = null
            }
        }
    }

    /**
     * The flag is cleared before stop, so a later start is allowed even if stop fails partway.
     */
    private fun stopCameraPreview() {
        if (previewRunning) {
            previewRunning = false
            binding.cameraSourcePreview.stop()
        }
    }

}
