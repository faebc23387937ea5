/*
 * Supplies FirebaseDatabase with no inputs other than the module. get() delegates to the static
 * helper. The helper calls the module and fails with a NullPointerException if the module returns
 * null. create builds a factory bound to one module instance.
 */
package net.zalrenia.scanner.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Not cached by the component, so each get() asks FirebaseDatabase.getInstance() again.
 */
public final class NetworkModule_ProvideFirebaseDatabase$app_prodReleaseFactory implements Factory<FirebaseDatabase> {
  private final NetworkModule module;

  public NetworkModule_ProvideFirebaseDatabase$app_prodReleaseFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public FirebaseDatabase get() {
    // This has no dependencies, so each call is just the module call plus the null check.
    return provideFirebaseDatabase$app_prodRelease(module);
  }

  public static NetworkModule_ProvideFirebaseDatabase$app_prodReleaseFactory create(NetworkModule module) {
    return new NetworkModule_ProvideFirebaseDatabase$app_prodReleaseFactory(module);
  }

  public static FirebaseDatabase provideFirebaseDatabase$app_prodRelease(NetworkModule module) {
    return Preconditions.checkNotNull(module.provideFirebaseDatabase$app_prodRelease(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
