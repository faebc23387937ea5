/*
 * Supplies Gson from the module alone. get() delegates to the static helper. The helper calls the
 * module and rejects null with a NullPointerException carrying a fixed message. The factory holds
 * no state beyond the module.
 */
package net.zalrenia.scanner.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.google.gson.Gson;

/**
 * Needs only the module. The component caches the result with DoubleCheck, so every consumer
 * shares one Gson.
 */
public final class NetworkModule_ProvideGson$app_prodReleaseFactory implements Factory<Gson> {
  private final NetworkModule module;

  public NetworkModule_ProvideGson$app_prodReleaseFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideGson$app_prodRelease(module);
  }

  public static NetworkModule_ProvideGson$app_prodReleaseFactory create(NetworkModule module) {
    return new NetworkModule_ProvideGson$app_prodReleaseFactory(module);
  }

  public static Gson provideGson$app_prodRelease(NetworkModule module) {
    return Preconditions.checkNotNull(module.provideGson$app_prodRelease(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
