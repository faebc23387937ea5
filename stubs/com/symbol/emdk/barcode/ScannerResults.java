// Stand-in for the Zebra EMDK (a device's SDK, not served here): the outcome of a read.
package com.symbol.emdk.barcode;

public enum ScannerResults { SUCCESS }
