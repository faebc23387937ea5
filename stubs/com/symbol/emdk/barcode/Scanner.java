// Stand-in for the Zebra EMDK (a device's SDK, not served here): the built-in imager; the host pulls its trigger.
package com.symbol.emdk.barcode;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public class Scanner {

  public enum TriggerType { HARD }

  public interface DataListener {
    void onData(ScanDataCollection scanDataCollection);
  }

  public interface StatusListener {
    void onStatus(StatusData statusData);
  }

  private static final String FRIENDLY_NAME = "Internal imager";

  /** The scanner enabled last and not yet disabled: the one the trigger reaches. */
  private static Scanner enabledScanner;

  public TriggerType triggerType = TriggerType.HARD;

  private final List<DataListener> dataListeners = new ArrayList<>();
  private final List<StatusListener> statusListeners = new ArrayList<>();
  private ScannerConfig config = new ScannerConfig();
  private boolean enabled;
  private boolean readPending;

  Scanner() {}

  /**
   * Host entry: the trigger is pulled over a barcode holding data. On the main thread, as the
   * device delivers it, an enabled scanner with a pending read reports SCANNING, hands the data
   * to its data listeners and goes IDLE; without a pending read the pull does nothing.
   */
  public static void pullTrigger(String data) {
    new Handler(Looper.getMainLooper()).post(() -> {
      Scanner scanner = enabledScanner;
      if (scanner == null || !scanner.readPending) {
        return;
      }
      scanner.deliver(StatusData.ScannerStates.SCANNING);
      ScanDataCollection collection = new ScanDataCollection(ScannerResults.SUCCESS, data);
      for (DataListener listener : new ArrayList<>(scanner.dataListeners)) {
        listener.onData(collection);
      }
      scanner.readPending = false;
      scanner.deliver(StatusData.ScannerStates.IDLE);
    });
  }

  public void addDataListener(DataListener listener) {
    dataListeners.add(listener);
  }

  public void removeDataListener(DataListener listener) {
    dataListeners.remove(listener);
  }

  public void addStatusListener(StatusListener listener) {
    statusListeners.add(listener);
  }

  public void removeStatusListener(StatusListener listener) {
    statusListeners.remove(listener);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isReadPending() {
    return readPending;
  }

  public void enable() throws ScannerException {
    enabled = true;
    enabledScanner = this;
    post(StatusData.ScannerStates.IDLE);
  }

  public void disable() throws ScannerException {
    enabled = false;
    readPending = false;
    if (enabledScanner == this) {
      enabledScanner = null;
    }
    post(StatusData.ScannerStates.DISABLED);
  }

  public void release() throws ScannerException {
    disable();
  }

  /** Arms the scanner: it waits for the trigger. */
  public void read() throws ScannerException {
    if (!enabled) {
      throw new ScannerException("Scanner is not enabled");
    }
    readPending = true;
    post(StatusData.ScannerStates.WAITING);
  }

  public void cancelRead() throws ScannerException {
    if (readPending) {
      readPending = false;
      post(StatusData.ScannerStates.IDLE);
    }
  }

  public ScannerConfig getConfig() throws ScannerException {
    return config;
  }

  public void setConfig(ScannerConfig config) throws ScannerException {
    this.config = config;
    Log.i("Scanner", FRIENDLY_NAME + " illumination " + config.readerParams.readerSpecific.imagerSpecific.illuminationMode);
  }

  /** Status changes come later on the main thread, to the listeners present then. */
  private void post(StatusData.ScannerStates state) {
    new Handler(Looper.getMainLooper()).post(() -> deliver(state));
  }

  private void deliver(StatusData.ScannerStates state) {
    StatusData statusData = new StatusData(state, FRIENDLY_NAME);
    for (StatusListener listener : new ArrayList<>(statusListeners)) {
      listener.onStatus(statusData);
    }
  }
}
