// Stand-in for Firebase ML Vision (not served here): the entry point that hands out barcode detectors.
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;

public class FirebaseVision {
  private static final FirebaseVision INSTANCE = new FirebaseVision();

  private FirebaseVision() {}

  public static FirebaseVision getInstance() {
    return INSTANCE;
  }

  public FirebaseVisionBarcodeDetector getVisionBarcodeDetector() {
    return new FirebaseVisionBarcodeDetector();
  }
}
