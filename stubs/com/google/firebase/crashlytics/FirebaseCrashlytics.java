// Stand-in for Firebase Crashlytics (not served here; no such service): writes what it is given to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
  private static final String TAG = "FirebaseCrashlytics";
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  private FirebaseCrashlytics() {}

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void recordException(Throwable throwable) {
    Log.w(TAG, "recordException", throwable);
  }

  public void setCustomKey(String key, String value) {
    Log.i(TAG, "setCustomKey " + key + " = " + value);
  }
}
