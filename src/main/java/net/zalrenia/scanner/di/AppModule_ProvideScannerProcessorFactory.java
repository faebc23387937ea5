/*
 * Supplies the ScannerProcessor from AppModule's no-argument provideScannerProcessor, so this
 * factory needs only the module and no other provider.
 */
package net.zalrenia.scanner.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.zalrenia.scanner.processor.ScannerProcessor;

public final class AppModule_ProvideScannerProcessorFactory implements Factory<ScannerProcessor> {
  private final AppModule module;

  public AppModule_ProvideScannerProcessorFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ScannerProcessor get() {
    return provideScannerProcessor(module);
  }

  public static AppModule_ProvideScannerProcessorFactory create(AppModule module) {
    return new AppModule_ProvideScannerProcessorFactory(module);
  }

  /**
   * Each call asks the module afresh and throws a NullPointerException on null.
   * DaggerAppComponent's DoubleCheck keeps the first result.
   */
  public static ScannerProcessor provideScannerProcessor(AppModule module) {
    return Preconditions.checkNotNull(module.provideScannerProcessor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
