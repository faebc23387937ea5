/*
 * Drives a Zebra EMDK barcode scanner from inside a scanner fragment. onCreate asks for an
 * EMDKManager, which arrives later in onOpened. From there the barcode manager is obtained,
 * supported devices are listed, the internal imager is opened, decoders and illumination are set,
 * and a read starts, always in that order. Decoded data goes to the presenter, while status
 * callbacks here re-arm a read after each scan. Pause and hide release the scanner, resume and
 * show rebuild it, and toggling the light rebuilds it with the new illumination mode.
 */
package net.zalrenia.scanner.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.symbol.emdk.EMDKManager
import com.symbol.emdk.EMDKManager.EMDKListener
import com.symbol.emdk.EMDKManager.FEATURE_TYPE
import com.symbol.emdk.EMDKResults
import com.symbol.emdk.barcode.BarcodeManager
import com.symbol.emdk.barcode.BarcodeManager.ConnectionState
import com.symbol.emdk.barcode.BarcodeManager.DeviceIdentifier
import com.symbol.emdk.barcode.BarcodeManager.ScannerConnectionListener
import com.symbol.emdk.barcode.Scanner
import com.symbol.emdk.barcode.Scanner.StatusListener
import com.symbol.emdk.barcode.Scanner.TriggerType
import com.symbol.emdk.barcode.ScannerConfig
import com.symbol.emdk.barcode.ScannerException
import com.symbol.emdk.barcode.ScannerInfo
import com.symbol.emdk.barcode.StatusData
import com.symbol.emdk.barcode.StatusData.ScannerStates

import net.zalrenia.scanner.R
import net.zalrenia.scanner.databinding.FragmentScannerZebraBinding
import net.zalrenia.scanner.mvp.presenter.ZebraScannerPresenter
import net.zalrenia.scanner.ui.widget.ScanResultView

import nucleus.factory.RequiresPresenter

/**
 * initScanner registers this presenter as the scanner's data listener, so decoded barcodes reach
 * it rather than this fragment.
 */
@RequiresPresenter(ZebraScannerPresenter::class)
class ZebraScannerFragment : BaseScannerFragment<ZebraScannerPresenter>(),
    EMDKListener, StatusListener, ScannerConnectionListener {

    /**
     * Set only in onOpened and cleared in releaseManager; while it is null, startScanner does
     * nothing.
     */
    private var emdkManager: EMDKManager? = null
    private var barcodeManager: BarcodeManager? = null
    /**
     * Holds only INTERNAL_IMAGER1 and INTERNAL_CAMERA1 entries, and initScanner checks it only for
     * null or emptiness.
     */
    private var deviceList: MutableList<ScannerInfo>? = null
    private var scannerIndex = 0
    /**
     * setDecoders reads this to choose the illumination mode; only toggleFlashlight flips it.
     */
    private var isLightEnabled = false
    /**
     * Set on SCANNING and consumed on the next IDLE, so a new read is issued only after a real
     * scan, not after every idle report.
     */
    private var wasScanning = false
    /**
     * Non-null from a successful getDevice in initScanner until deInitScanner nulls it.
     */
    private var scanner: Scanner? = null

    private var _binding: FragmentScannerZebraBinding? = null
    /**
     * Throws if touched before onCreateView has inflated the layout.
     */
    private val binding get() = _binding!!

    // ---------------------------------------------------------------------------------------------
    //  LIFECYCLE
    // ---------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The manager arrives asynchronously in onOpened, so on first launch onResume finds
        // emdkManager null and onOpened does the initial scanner setup.
        startEmdkManager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentScannerZebraBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBrightnessButton()
    }

    override fun onResume() {
        super.onResume()
        // On later resumes emdkManager is kept, so startScanner can get the barcode feature back
        // after onPause released it.
        startScanner()
    }

    override fun onShow() {
        super.onShow()
        startScanner()
    }

    override fun onHide() {
        super.onHide()
        // onShow rebuilds what this releases through startScanner.
        deInitScanner()
    }

    override fun onPause() {
        super.onPause()
        deInitScanner()

        // Only the barcode feature is released here; the EMDKManager itself stays until onClosed,
        // which lets startScanner reuse it.
        barcodeManager?.removeConnectionListener(this)
        barcodeManager = null
        deviceList = null
        emdkManager?.release(FEATURE_TYPE.BARCODE)
    }

    override val title: CharSequence? = null

    override fun setupActionBar(ab: ActionBar) {
    }

    override fun scanResultView(): ScanResultView = binding.widgetScanResult
    override fun toolbar(): Toolbar = binding.toolbarLayout.widgetToolbar
    override fun ticketCountView(): TextView = binding.txtTicketCount
    override fun toggleFlashlight() {
        // Illumination only changes through setConfig, so the scanner is fully rebuilt; for
        // example false becomes true, and setDecoders then writes IlluminationMode.ON.
        isLightEnabled = !isLightEnabled
        if (isLightEnabled) {
            binding.toolbarLayout.btnBrightness.setImageResource(R.drawable.ic_brightnes_on)
        } else {
            binding.toolbarLayout.btnBrightness.setImageResource(R.drawable.ic_brightnes)
        }
        refreshScanner()
    }

    // ---------------------------------------------------------------------------------------------
    //  CALLBACKS
    // ---------------------------------------------------------------------------------------------

    override fun onConnectionChange(scannerInfo: ScannerInfo, connectionState: ConnectionState) {
        // CONNECTED rebuilds the scanner and DISCONNECTED frees it; other states are ignored.
        when (connectionState) {
            ConnectionState.CONNECTED -> {
                refreshScanner()
            }
            ConnectionState.DISCONNECTED -> {
                deInitScanner()
            }
            else -> {}
        }
    }

    override fun onOpened(emdkManager: EMDKManager) {
        this.emdkManager = emdkManager
        // Same sequence as startScanner: listen for connections, list devices, open, configure,
        // then read.
        barcodeManager = emdkManager.getInstance(FEATURE_TYPE.BARCODE) as BarcodeManager

        if (barcodeManager != null) {
            (barcodeManager as BarcodeManager).addConnectionListener(this)
            enumerateScannerDevices()
            initScanner()
            setDecoders()
            startScan()
        }
    }

    override fun onClosed() = releaseManager()

    override fun onStatus(statusData: StatusData) {
        // A local copy lets the mutable property be smart-cast for the enabled check.
        val scanner = scanner
        if (scanner != null && scanner.isEnabled) {
            var statusStr: String? = null
            when (statusData.state) {
                ScannerStates.IDLE -> {
                    // Start the next read once a scan has finished
                    if (wasScanning) {
                        // One read covers one scan, so re-arming after SCANNING turns IDLE keeps
                        // the hardware trigger working without a restart.
                        try {
                            this.scanner?.read()
                        } catch (e: ScannerException) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }

                    // Cleared so a later IDLE with no scan in between does not issue another read.
                    wasScanning = false
                    statusStr = "Iddle, start scanning"
                }
                ScannerStates.WAITING -> statusStr = "Scanner is waiting for trigger press..."
                ScannerStates.SCANNING -> {
                    wasScanning = true
                    statusStr = "Scanning..."
                }
                ScannerStates.DISABLED -> statusStr = statusData.friendlyName + " is disabled."
                ScannerStates.ERROR -> statusStr = "An error has occurred."
                else -> {}
            }

            if (statusStr != null) {
                Log.i(TAG, statusStr)
            }

        } else {
            Log.d(TAG, "onStatus: Scanner was not enabled")
        }
    }

    // ---------------------------------------------------------------------------------------------
    //  PRIVATE METHODS
    // ---------------------------------------------------------------------------------------------

    private fun startEmdkManager() {
        val emdkResults = EMDKManager.getEMDKManager(context?.applicationContext, this)
        // A failure is only logged and nothing retries.
        if (emdkResults.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
            Log.e(TAG, "onCreate: Status is not success :(")
        }
    }

    private fun setupBrightnessButton() {
        binding.toolbarLayout.btnBrightness.setOnClickListener { toggleFlashlight() }
    }

    private fun initScanner() {
        // Open the internal imager if a supported device was found
        if (scanner == null) {
            // With no supported device, a toast is shown and scanner stays null; setDecoders and
            // startScan each call back in here and show it again.
            if ((deviceList == null) || deviceList!!.size == 0) {
                Toast.makeText(context, "Status: Failed to get the specified scanner device! Please close and restart the application.", Toast.LENGTH_SHORT).show()
            } else {
                // Opens INTERNAL_IMAGER1 even when the list only matched INTERNAL_CAMERA1.
                scanner = barcodeManager?.getDevice(DeviceIdentifier.INTERNAL_IMAGER1)

                if (scanner != null) {
                    // The presenter takes decoded data and this fragment takes status events; both
                    // are attached before enable().
                    scanner?.addDataListener(presenter)
                    scanner?.addStatusListener(this)
                    try {
                        scanner?.enable()

                        if (scanner != null) {
                            // HARD means reads wait for the hardware trigger instead of firing on
                            // read() alone.
                            scanner?.triggerType = TriggerType.HARD
                        }
                    } catch (e: ScannerException) {
                        // After a failed enable, scanner stays non-null but not enabled, so the
                        // isEnabled checks in setDecoders and startScan skip it.
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                } else {
                    Toast.makeText(context, "Status: Failed to initialize the scanner device.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun deInitScanner() {
        try {
            // Both calls share one try, so if cancelRead throws, disable is skipped; listener
            // removal and release below still run.
            scanner?.cancelRead()
            scanner?.disable()
        } catch (e: ScannerException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        if (scanner != null) {
            scanner?.removeDataListener(presenter)
            scanner?.removeStatusListener(this)

            try {
                scanner?.release()
            } catch (e: ScannerException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            // Nulling lets initScanner open a fresh device, and makes a second call (onHide then
            // onPause) only retry cancel and disable.
            scanner = null
        }
    }

    private fun setDecoders() {
        // Opens the scanner on demand so configuration can run on its own.
        if (scanner == null) {
            initScanner()
        }

        if (scanner != null && scanner!!.isEnabled) {
            try {
                // The config is copied out, edited and written back, and nothing takes effect
                // until setConfig; symbologies not named here keep their current settings.
                val config: ScannerConfig = scanner!!.config
                config.decoderParams.i2of5.enabled = true
                config.decoderParams.dataMatrix.enabled = true
                config.decoderParams.code39.enabled = true
                config.decoderParams.ean8.enabled = true
                config.decoderParams.ean13.enabled = true
                config.scanParams.decodeAudioFeedbackUri = ""

                if (isLightEnabled) {
                    config.readerParams.readerSpecific.imagerSpecific.illuminationMode = ScannerConfig.IlluminationMode.ON
                } else {
                    config.readerParams.readerSpecific.imagerSpecific.illuminationMode = ScannerConfig.IlluminationMode.OFF
                }

                scanner!!.setConfig(config)
            } catch (e: ScannerException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    private fun enumerateScannerDevices() {
        scannerIndex = 0
        // A fresh list replaces the previous one on every call, so repeated resumes do not pile up
        // entries.
        deviceList = ArrayList()

        barcodeManager?.let { manager ->
            manager.getSupportedDevicesInfo().forEach {
                when (it.getDeviceIdentifier()) {
                    DeviceIdentifier.INTERNAL_IMAGER1, DeviceIdentifier.INTERNAL_CAMERA1 -> { deviceList?.add(it) }
                    else -> {}
                }
            }
        }
    }

    private fun startScan() {
        if (scanner == null) {
            initScanner()
        }

        try {
            // A disabled scanner is only logged; no read is queued until a later startScanner,
            // refresh or reconnect.
            if (scanner != null && scanner!!.isEnabled) {
                scanner?.read()
            } else {
                Log.d(TAG, "Status: Scanner is not enabled")
            }
        } catch (e: ScannerException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun stopScan() {
        try {
            scanner?.cancelRead()
        } catch (e: ScannerException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun refreshScanner() {
        Log.d(TAG, "refreshScanner() called")
        // A full rebuild: stop the pending read, release, reopen, apply config (including
        // illumination), then read again.
        stopScan()
        deInitScanner()
        initScanner()
        setDecoders()
        startScan()
    }

    private fun releaseManager() {
        emdkManager?.release()
        emdkManager = null
    }

    private fun startScanner() {
        if (emdkManager != null) {
            // onPause nulled barcodeManager, so it is fetched again from the kept EMDKManager and
            // the listener is re-added.
            barcodeManager = emdkManager?.getInstance(FEATURE_TYPE.BARCODE) as BarcodeManager
            barcodeManager?.addConnectionListener(this)
            enumerateScannerDevices()
            initScanner()

            // A pending read is cancelled first so setDecoders changes the config with no read
            // active, and startScan then issues a fresh read.
            if (scanner != null && scanner!!.isEnabled && scanner!!.isReadPending) {
                scanner?.cancelRead()
            }

            setDecoders()
            startScan()
        }
    }

    companion object {
        private const val TAG = "BasePresenterFragment"
    }
}
