/*
 * Supplies the CheckInStorageInteractor from AppModule to the object graph. get() takes a Context
 * from the held provider and passes it to the static provideCheckInStorage, which calls the module
 * and rejects a null result. Nothing is cached here; DaggerAppComponent wraps this factory in
 * DoubleCheck so that every consumer gets one storage.
 */
package net.zalrenia.scanner.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.zalrenia.scanner.interactor.CheckInStorageInteractor;

public final class AppModule_ProvideCheckInStorageFactory implements Factory<CheckInStorageInteractor> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideCheckInStorageFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CheckInStorageInteractor get() {
    return provideCheckInStorage(module, contextProvider.get());
  }

  public static AppModule_ProvideCheckInStorageFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideCheckInStorageFactory(module, contextProvider);
  }

  public static CheckInStorageInteractor provideCheckInStorage(AppModule module, Context context) {
    // A null from the module throws a NullPointerException with this message when the value is
    // requested, so null never enters the graph.
    return Preconditions.checkNotNull(module.provideCheckInStorage(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
