// Stand-in for Google Mobile Vision (play-services-vision, not served here): the tracker factory type.
package com.google.android.gms.vision;

public class MultiProcessor<T> {

  public interface Factory<T> {
    Tracker<T> create(T item);
  }
}
