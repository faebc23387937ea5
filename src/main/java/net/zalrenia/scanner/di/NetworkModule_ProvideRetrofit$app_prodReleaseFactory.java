/*
 * Supplies a Retrofit from two inputs, an OkHttpClient and a Gson. get() pulls both from their
 * providers, client first, and passes them to the module. The static helper rejects a null result
 * with a NullPointerException. A Retrofit is only built once both dependencies could be obtained.
 */
package net.zalrenia.scanner.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.google.gson.Gson;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds the API Retrofit (the one named GOOUT_API_CLIENT) from the shared client and Gson.
 */
public final class NetworkModule_ProvideRetrofit$app_prodReleaseFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvideRetrofit$app_prodReleaseFactory(NetworkModule module, Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // The two providers are queried in argument order: the client, then Gson.
    return provideRetrofit$app_prodRelease(module, clientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideRetrofit$app_prodReleaseFactory create(NetworkModule module, Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideRetrofit$app_prodReleaseFactory(module, clientProvider, gsonProvider);
  }

  public static Retrofit provideRetrofit$app_prodRelease(NetworkModule module, OkHttpClient client, Gson gson) {
    return Preconditions.checkNotNull(module.provideRetrofit$app_prodRelease(client, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
