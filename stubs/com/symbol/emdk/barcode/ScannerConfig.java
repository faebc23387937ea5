// Stand-in for the Zebra EMDK (a device's SDK, not served here): the settings a scanner reads with.
package com.symbol.emdk.barcode;

public class ScannerConfig {

  public enum IlluminationMode { OFF, ON }

  /**
   * In this stub, decoder switches and audio feedback change no read, unlike the EMDK, whose
   * setConfig applies them.
   */
  public final DecoderParams decoderParams = new DecoderParams();
  public final ScanParams scanParams = new ScanParams();
  public final ReaderParams readerParams = new ReaderParams();

  public static class Decoder {
    public boolean enabled;
  }

  public static class DecoderParams {
    public final Decoder i2of5 = new Decoder();
    public final Decoder dataMatrix = new Decoder();
    public final Decoder code39 = new Decoder();
    public final Decoder ean8 = new Decoder();
    public final Decoder ean13 = new Decoder();
  }

  public static class ScanParams {
    public String decodeAudioFeedbackUri;
  }

  public static class ReaderParams {
    public final ReaderSpecific readerSpecific = new ReaderSpecific();

    public static class ReaderSpecific {
      public final ImagerSpecific imagerSpecific = new ImagerSpecific();

      public static class ImagerSpecific {
        public IlluminationMode illuminationMode = IlluminationMode.OFF;
      }
    }
  }
}
