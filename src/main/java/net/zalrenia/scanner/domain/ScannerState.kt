/*
 * Immutable snapshot of scanner battery, version, timestamp, check-in and network.
 */
package net.zalrenia.scanner.domain

data class ScannerState(
        val battery: Int,
        val version: Int,
        val timestamp: String,
        val checkIn: String,
        val network: NetworkType
)
