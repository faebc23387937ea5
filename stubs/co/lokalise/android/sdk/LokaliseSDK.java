// Stand-in for the Lokalise SDK (not served here; no such service): only logs, the app's own strings stay in use.
package co.lokalise.android.sdk;

import android.content.Context;
import android.util.Log;

public final class LokaliseSDK {
  private static final String TAG = "LokaliseSDK";

  private LokaliseSDK() {}

  public static void init(String sdkToken, String projectId, Context context) {
    Log.i(TAG, "init project " + projectId);
  }

  public static void setPreRelease(boolean preRelease) {
    Log.i(TAG, "setPreRelease " + preRelease);
  }

  public static void updateTranslations() {
    Log.i(TAG, "updateTranslations: none here, the app's own strings are used");
  }
}
