/*
 * Supplies the Firebase Retrofit from a FirebaseDatabase. get() pulls the database from its
 * provider and passes it to the module's builder. The static helper throws a NullPointerException
 * with a fixed message if the module returns null. create and the constructor only keep references
 * to the module and provider.
 */
package net.zalrenia.scanner.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.google.firebase.database.FirebaseDatabase;
import retrofit2.Retrofit;

/**
 * Builds the Firebase REST Retrofit (the one named FB_API_CLIENT), rooted at the database URL.
 */
public final class NetworkModule_ProvideFbRetrofit$app_prodReleaseFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<FirebaseDatabase> databaseProvider;

  public NetworkModule_ProvideFbRetrofit$app_prodReleaseFactory(NetworkModule module, Provider<FirebaseDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public Retrofit get() {
    // The database is fetched from its provider before the module runs, on every call.
    return provideFbRetrofit$app_prodRelease(module, databaseProvider.get());
  }

  public static NetworkModule_ProvideFbRetrofit$app_prodReleaseFactory create(NetworkModule module, Provider<FirebaseDatabase> databaseProvider) {
    return new NetworkModule_ProvideFbRetrofit$app_prodReleaseFactory(module, databaseProvider);
  }

  public static Retrofit provideFbRetrofit$app_prodRelease(NetworkModule module, FirebaseDatabase database) {
    return Preconditions.checkNotNull(module.provideFbRetrofit$app_prodRelease(database), "Cannot return null from a non-@Nullable @Provides method");
  }
}
