// Stand-in for Firebase ML Vision (not served here): barcode detection, decoded by zxing on a background thread.
package com.google.firebase.ml.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseVisionBarcodeDetector implements Closeable {
  private static final Executor DECODER = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "FirebaseVisionBarcodeDetector");
    thread.setDaemon(true);
    return thread;
  });

  public FirebaseVisionBarcodeDetector() {}

  /** The barcodes in the frame; the task completes off the caller's thread. */
  public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
    return Tasks.call(DECODER, () -> decode(image));
  }

  private static List<FirebaseVisionBarcode> decode(FirebaseVisionImage image) {
    GenericMultipleBarcodeReader reader = new GenericMultipleBarcodeReader(new MultiFormatReader());
    for (LuminanceSource source : image.luminanceSources()) {
      try {
        Result[] results = reader.decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)));
        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        for (Result result : results) {
          barcodes.add(new FirebaseVisionBarcode(result.getText()));
        }
        return barcodes;
      } catch (NotFoundException e) {
        // nothing in this orientation
      }
    }
    return Collections.emptyList();
  }

  /** The shared decoder thread holds nothing of this detector, so there is nothing to free. */
  @Override
  public void close() throws IOException {}
}
