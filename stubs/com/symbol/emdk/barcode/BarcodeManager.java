// Stand-in for the Zebra EMDK (a device's SDK, not served here): the device's one scanner, its built-in imager.
package com.symbol.emdk.barcode;

import java.util.Collections;
import java.util.List;

public class BarcodeManager {

  public enum DeviceIdentifier { INTERNAL_IMAGER1, INTERNAL_CAMERA1 }

  public enum ConnectionState { CONNECTED, DISCONNECTED }

  public interface ScannerConnectionListener {
    void onConnectionChange(ScannerInfo scannerInfo, ConnectionState connectionState);
  }

  public BarcodeManager() {}

  /** The built-in imager never connects or disconnects, so no connection change is reported. */
  public void addConnectionListener(ScannerConnectionListener listener) {}

  public void removeConnectionListener(ScannerConnectionListener listener) {}

  public List<ScannerInfo> getSupportedDevicesInfo() {
    return Collections.singletonList(new ScannerInfo(DeviceIdentifier.INTERNAL_IMAGER1));
  }

  public Scanner getDevice(DeviceIdentifier deviceIdentifier) {
    return deviceIdentifier == DeviceIdentifier.INTERNAL_IMAGER1 ? new Scanner() : null;
  }
}
