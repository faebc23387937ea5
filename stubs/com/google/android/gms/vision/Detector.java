// Stand-in for Google Mobile Vision (play-services-vision, not served here): the processor and detections types.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

  public interface Processor<T> {
    void receiveDetections(Detections<T> detections);

    void release();
  }

  public static class Detections<T> {
    private final SparseArray<T> detectedItems;

    public Detections(SparseArray<T> detectedItems) {
      this.detectedItems = detectedItems;
    }

    public SparseArray<T> getDetectedItems() {
      return detectedItems;
    }
  }
}
