/*
 * Supplies FbApiDescription. get() takes a Retrofit from the provider and passes it to the module.
 * The static helper, which the component may also call directly, wraps the module's answer in
 * checkNotNull. A null from the module therefore fails immediately with a NullPointerException
 * rather than reaching a consumer.
 */
package net.zalrenia.scanner.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import net.zalrenia.scanner.network.FbApiDescription;

/**
 * Creates the Firebase REST interface from the Retrofit named FB_API_CLIENT.
 */
public final class NetworkModule_ProvideFbDescription$app_prodReleaseFactory implements Factory<FbApiDescription> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideFbDescription$app_prodReleaseFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FbApiDescription get() {
    // The Retrofit is requested on every call, then handed to the module.
    return provideFbDescription$app_prodRelease(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideFbDescription$app_prodReleaseFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideFbDescription$app_prodReleaseFactory(module, retrofitProvider);
  }

  public static FbApiDescription provideFbDescription$app_prodRelease(NetworkModule module, Retrofit retrofit) {
    return Preconditions.checkNotNull(module.provideFbDescription$app_prodRelease(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
