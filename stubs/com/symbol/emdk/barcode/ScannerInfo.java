// Stand-in for the Zebra EMDK (a device's SDK, not served here): describes one scanner of the device.
package com.symbol.emdk.barcode;

public class ScannerInfo {
  private final BarcodeManager.DeviceIdentifier deviceIdentifier;

  ScannerInfo(BarcodeManager.DeviceIdentifier deviceIdentifier) {
    this.deviceIdentifier = deviceIdentifier;
  }

  public BarcodeManager.DeviceIdentifier getDeviceIdentifier() {
    return deviceIdentifier;
  }
}
