/*
 * Logs and forwards each barcode that the Vision API reports as newly tracked to a
 * BarcodeResultCallback. Updates, missing frames and completion are ignored, so the callback fires
 * only from onNewItem.
 */
package net.zalrenia.scanner.barcode

import android.util.Log
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode

/**
 * Receives barcode detections from the barcode API and passes them to the callback
 */
class BarcodeTracker(private val callback: BarcodeResultCallback) : Tracker<Barcode>() {
    override fun onNewItem(id: Int, item: Barcode?) {
        // Logs "Unknown" when the item or its raw value is null.
        Log.d("BARCODE TRACKER", item?.rawValue ?: "Unknown")
        callback.barcodeFound(item!!)
    }

    override fun onUpdate(detectionResults: Detector.Detections<Barcode>?, item: Barcode?) {
    }

    override fun onMissing(detectionResults: Detector.Detections<Barcode>?) {
    }

    override fun onDone() {
    }
}
