/*
 * Provides the ScannerInfo that AppModule builds from a Context, which get() fetches from its
 * provider when the value is requested.
 */
package net.zalrenia.scanner.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.zalrenia.scanner.interactor.ScannerInfo;

public final class AppModule_ProvideScannerInfoFactory implements Factory<ScannerInfo> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideScannerInfoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ScannerInfo get() {
    return provideScannerInfo(module, contextProvider.get());
  }

  public static AppModule_ProvideScannerInfoFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideScannerInfoFactory(module, contextProvider);
  }

  public static ScannerInfo provideScannerInfo(AppModule module, Context context) {
    // A null from the module raises a NullPointerException. In DaggerAppComponent the DoubleCheck
    // around this factory makes the ScannerInfo shared, and the OkHttpClient provider is among the
    // providers built on it.
    return Preconditions.checkNotNull(module.provideScannerInfo(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
