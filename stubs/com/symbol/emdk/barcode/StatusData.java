// Stand-in for the Zebra EMDK (a device's SDK, not served here): a scanner's state change.
package com.symbol.emdk.barcode;

public class StatusData {

  public enum ScannerStates { IDLE, WAITING, SCANNING, DISABLED, ERROR }

  private final ScannerStates state;
  private final String friendlyName;

  StatusData(ScannerStates state, String friendlyName) {
    this.state = state;
    this.friendlyName = friendlyName;
  }

  public ScannerStates getState() {
    return state;
  }

  public String getFriendlyName() {
    return friendlyName;
  }
}
