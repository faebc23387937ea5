/*
 * Supplies ApiDescription. get() first obtains a Retrofit from retrofitProvider, then asks the
 * module to build the interface from it. The static method can also be called directly with a
 * ready Retrofit. It rejects a null result with a NullPointerException, so consumers never receive
 * null.
 */
package net.zalrenia.scanner.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import net.zalrenia.scanner.network.ApiDescription;

/**
 * Creates the API interface from the Retrofit named GOOUT_API_CLIENT.
 */
public final class NetworkModule_ProvideApiDescription$app_prodReleaseFactory implements Factory<ApiDescription> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideApiDescription$app_prodReleaseFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiDescription get() {
    // Each call fetches the Retrofit first. Whether that Retrofit is shared depends on how the
    // provider passed in was wrapped.
    return provideApiDescription$app_prodRelease(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideApiDescription$app_prodReleaseFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideApiDescription$app_prodReleaseFactory(module, retrofitProvider);
  }

  public static ApiDescription provideApiDescription$app_prodRelease(NetworkModule module, Retrofit retrofit) {
    return Preconditions.checkNotNull(module.provideApiDescription$app_prodRelease(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
