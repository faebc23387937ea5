// Stand-in for Google Mobile Vision (play-services-vision, not served here): a detected barcode's values.
package com.google.android.gms.vision.barcode;

public class Barcode {
  public String rawValue;
  public String displayValue;
}
