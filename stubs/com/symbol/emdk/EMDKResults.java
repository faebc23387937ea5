// Stand-in for the Zebra EMDK (a device's SDK, not served here): the result of opening the manager.
package com.symbol.emdk;

public class EMDKResults {

  public enum STATUS_CODE { SUCCESS }

  public final STATUS_CODE statusCode;

  EMDKResults(STATUS_CODE statusCode) {
    this.statusCode = statusCode;
  }
}
