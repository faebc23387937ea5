package net.zalrenia.scanner.domain

import com.google.android.gms.vision.barcode.Barcode

/**
 * Map key for a detected barcode: detections with the same raw value count as the same barcode.
 */
class BarcodeWrapper(val barcode: Barcode) {

    override fun equals(other: Any?): Boolean = other is BarcodeWrapper && other.barcode.rawValue == barcode.rawValue

    override fun hashCode(): Int = barcode.rawValue?.hashCode() ?: 0
}
