// Stand-in for the Zebra EMDK (a device's SDK, not served here): opens the barcode feature of the built-in imager.
package com.symbol.emdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.symbol.emdk.barcode.BarcodeManager;

public class EMDKManager {

  public enum FEATURE_TYPE { BARCODE }

  public interface EMDKListener {
    void onOpened(EMDKManager emdkManager);

    void onClosed();
  }

  private BarcodeManager barcodeManager;

  private EMDKManager() {}

  /** The manager reaches the listener's onOpened later, on the main thread, as the device's service answers. */
  public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
    EMDKManager manager = new EMDKManager();
    new Handler(Looper.getMainLooper()).post(() -> listener.onOpened(manager));
    return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS);
  }

  public Object getInstance(FEATURE_TYPE featureType) {
    if (barcodeManager == null) {
      barcodeManager = new BarcodeManager();
    }
    return barcodeManager;
  }

  public void release(FEATURE_TYPE featureType) {
    barcodeManager = null;
  }

  public void release() {
    barcodeManager = null;
  }
}
