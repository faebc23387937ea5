/*
 * Builds the FirebaseReferenceFactory by handing AppModule a FirebaseDatabase taken from
 * fbDbProvider. Each get() asks that provider for a database and asks the module for a new
 * factory. In DaggerAppComponent the database provider has no cache and this factory sits inside
 * DoubleCheck, so one database is fetched for the one shared factory.
 */
package net.zalrenia.scanner.di;

import com.google.firebase.database.FirebaseDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.zalrenia.scanner.factory.FirebaseReferenceFactory;

public final class AppModule_ProvideFirebaseReferenceFactoryFactory implements Factory<FirebaseReferenceFactory> {
  private final AppModule module;

  private final Provider<FirebaseDatabase> fbDbProvider;

  public AppModule_ProvideFirebaseReferenceFactoryFactory(AppModule module,
      Provider<FirebaseDatabase> fbDbProvider) {
    this.module = module;
    this.fbDbProvider = fbDbProvider;
  }

  @Override
  public FirebaseReferenceFactory get() {
    return provideFirebaseReferenceFactory(module, fbDbProvider.get());
  }

  public static AppModule_ProvideFirebaseReferenceFactoryFactory create(AppModule module,
      Provider<FirebaseDatabase> fbDbProvider) {
    return new AppModule_ProvideFirebaseReferenceFactoryFactory(module, fbDbProvider);
  }

  public static FirebaseReferenceFactory provideFirebaseReferenceFactory(AppModule module,
      FirebaseDatabase fbDb) {
    // Throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(module.provideFirebaseReferenceFactory(fbDb), "Cannot return null from a non-@Nullable @Provides method");
  }
}
