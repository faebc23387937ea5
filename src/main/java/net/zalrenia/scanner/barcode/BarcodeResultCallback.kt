/*
 * Callback contract through which detected barcodes are handed to their consumer.
 */
package net.zalrenia.scanner.barcode

import com.google.android.gms.vision.barcode.Barcode

interface BarcodeResultCallback {

    fun barcodeFound(item: Barcode)
}
