// Stand-in for the Zebra EMDK (a device's SDK, not served here): a refused scanner call.
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {
  ScannerException(String message) {
    super(message);
  }
}
