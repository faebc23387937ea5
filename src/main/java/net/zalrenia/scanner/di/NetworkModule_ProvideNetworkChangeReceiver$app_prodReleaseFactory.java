/*
 * Supplies NetworkChangeReceiver. get() pulls an OkHttpClient from clientProvider and hands it to
 * the module, which builds the receiver. The static helper does the same work for callers that
 * already hold a client. It throws a NullPointerException if the module returns null.
 */
package net.zalrenia.scanner.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import net.zalrenia.scanner.receiver.NetworkChangeReceiver;

/**
 * Builds the NetworkChangeReceiver from the shared OkHttpClient. The component caches it with
 * DoubleCheck, so MainActivity registers the same receiver the interactors read.
 */
public final class NetworkModule_ProvideNetworkChangeReceiver$app_prodReleaseFactory implements Factory<NetworkChangeReceiver> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> clientProvider;

  public NetworkModule_ProvideNetworkChangeReceiver$app_prodReleaseFactory(NetworkModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public NetworkChangeReceiver get() {
    // The client is obtained first. Without caching in front of this factory, each call would
    // build a new receiver.
    return provideNetworkChangeReceiver$app_prodRelease(module, clientProvider.get());
  }

  public static NetworkModule_ProvideNetworkChangeReceiver$app_prodReleaseFactory create(NetworkModule module, Provider<OkHttpClient> clientProvider) {
    return new NetworkModule_ProvideNetworkChangeReceiver$app_prodReleaseFactory(module, clientProvider);
  }

  /**
   * A null from the module stops here with the fixed message instead of reaching a consumer.
   */
  public static NetworkChangeReceiver provideNetworkChangeReceiver$app_prodRelease(NetworkModule module, OkHttpClient client) {
    return Preconditions.checkNotNull(module.provideNetworkChangeReceiver$app_prodRelease(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
