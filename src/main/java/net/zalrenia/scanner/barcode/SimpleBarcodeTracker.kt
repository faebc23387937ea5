/*
 * Smooths barcode detection by counting how often each barcode appears across a window of frames
 * and reporting only the most frequent one. Four calls to receiveDetections add their barcodes to
 * buffer; the fifth call ignores its own detections, reports the top entry, then resets the count
 * and clears the buffer.
 */
package net.zalrenia.scanner.barcode

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import net.zalrenia.scanner.domain.BarcodeWrapper

/**
 * Detector processor that holds a buffer for received barcodes and sends "most common" value to callback
 *
 * buffer size is defined by BUFFER_THRESHOLD
 */
class SimpleBarcodeTracker(
    private val callback: BarcodeResultCallback
) : Detector.Processor<Barcode> {

    private val buffer = mutableMapOf<BarcodeWrapper, Int>()
    private var bufferCount = 0

    override fun receiveDetections(detections: Detector.Detections<Barcode>) {
        // bufferCount takes the values 0 to 3 on this branch, so four frames fill the buffer and
        // the call that finds it at 4 flushes it.
        if (bufferCount <= BUFFER_THRESHOLD) {
            val barcodes = detections.detectedItems
                .let { items ->
                    (0 until items.size()).map { items.keyAt(it) }.map { items.get(it) }
                }
                .map { BarcodeWrapper(it) }

            barcodes.forEach {
                val count = buffer[it] ?: 0
                buffer[it] = count + 1
            }

            bufferCount++
        } else {
            bufferCount = 0
            // On a tie the earliest inserted barcode wins, because maxWithOrNull only replaces its
            // pick on a strictly larger count. An empty buffer sends nothing.
            buffer
                .maxWithOrNull { a, b -> a.value - b.value }
                ?.let {
                    callback.barcodeFound(it.key.barcode)
                }
            buffer.clear()
        }
    }

    override fun release() {}

    companion object {
        private const val BUFFER_THRESHOLD = 3
        const val TAG = "SimpleBarcodeTracker"
    }
}
