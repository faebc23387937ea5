// Stand-in for Firebase ML Vision (not served here): a camera frame, kept as its luminance (Y) plane.
package com.google.firebase.ml.vision.common;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import java.nio.ByteBuffer;

public class FirebaseVisionImage {
  private final byte[] luma;
  private final int width;
  private final int height;
  private final int rotation;

  private FirebaseVisionImage(byte[] luma, int width, int height, int rotation) {
    this.luma = luma;
    this.width = width;
    this.height = height;
    this.rotation = rotation;
  }

  /** An NV21 frame; its Y plane (the first width * height bytes) is copied, so the buffer may be reused. */
  public static FirebaseVisionImage fromByteBuffer(ByteBuffer buffer, FirebaseVisionImageMetadata metadata) {
    byte[] luma = new byte[metadata.width * metadata.height];
    ByteBuffer frame = buffer.duplicate();
    frame.rewind();
    frame.get(luma);
    return new FirebaseVisionImage(luma, metadata.width, metadata.height, metadata.rotation);
  }

  /**
   * The luminance in the two orientations a decoder needs: the one the rotation makes upright
   * first, then a quarter turn from it (1D codes are read along rows only).
   */
  public LuminanceSource[] luminanceSources() {
    boolean sideways =
        rotation == FirebaseVisionImageMetadata.ROTATION_90 || rotation == FirebaseVisionImageMetadata.ROTATION_270;
    return new LuminanceSource[] {luminance(sideways), luminance(!sideways)};
  }

  private LuminanceSource luminance(boolean quarterTurn) {
    if (!quarterTurn) {
      return new PlanarYUVLuminanceSource(luma, width, height, 0, 0, width, height, false);
    }
    byte[] turned = new byte[luma.length];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        turned[x * height + (height - 1 - y)] = luma[y * width + x];
      }
    }
    return new PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false);
  }
}
