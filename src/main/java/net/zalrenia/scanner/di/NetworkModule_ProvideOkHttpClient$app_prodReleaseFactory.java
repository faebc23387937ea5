/*
 * Supplies OkHttpClient built from ScannerInfo. get() reads ScannerInfo from its provider and
 * passes it to the module. The static helper checks that the module's result is non-null and
 * otherwise throws a NullPointerException. The constructor and create only store the module and
 * provider.
 */
package net.zalrenia.scanner.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import net.zalrenia.scanner.interactor.ScannerInfo;

/**
 * Builds the API OkHttpClient from ScannerInfo. The component caches it with DoubleCheck, so the
 * Retrofit client and NetworkChangeReceiver share one.
 */
public final class NetworkModule_ProvideOkHttpClient$app_prodReleaseFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<ScannerInfo> scannerInfoProvider;

  public NetworkModule_ProvideOkHttpClient$app_prodReleaseFactory(NetworkModule module, Provider<ScannerInfo> scannerInfoProvider) {
    this.module = module;
    this.scannerInfoProvider = scannerInfoProvider;
  }

  @Override
  public OkHttpClient get() {
    // ScannerInfo is requested on every call, so the client sees whatever instance that provider
    // returns.
    return provideOkHttpClient$app_prodRelease(module, scannerInfoProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClient$app_prodReleaseFactory create(NetworkModule module, Provider<ScannerInfo> scannerInfoProvider) {
    return new NetworkModule_ProvideOkHttpClient$app_prodReleaseFactory(module, scannerInfoProvider);
  }

  public static OkHttpClient provideOkHttpClient$app_prodRelease(NetworkModule module, ScannerInfo scannerInfo) {
    return Preconditions.checkNotNull(module.provideOkHttpClient$app_prodRelease(scannerInfo), "Cannot return null from a non-@Nullable @Provides method");
  }
}
