package net.zalrenia.scanner.factory

import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode
import net.zalrenia.scanner.barcode.BarcodeResultCallback
import net.zalrenia.scanner.barcode.BarcodeTracker

/**
 * Factory for creating barcode tracker to be associated with a new barcode.  The multiprocessor
 * uses this factory to create barcode trackers as needed -- one for each barcode.
 */
class BarcodeTrackerFactory(private val callback: BarcodeResultCallback) : MultiProcessor.Factory<Barcode> {

    /**
     * Each detected barcode gets its own tracker, but all trackers report to the one shared
     * callback; the barcode itself is unused.
     */
    override fun create(barcode: Barcode): Tracker<Barcode> {
        return BarcodeTracker(callback)
    }

}
