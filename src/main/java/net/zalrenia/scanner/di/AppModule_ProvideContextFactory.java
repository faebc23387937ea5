/*
 * Supplies the Context binding. get() fetches an App from appProvider and hands it to the module's
 * provideContext. The static helper turns a null result into a NullPointerException carrying the
 * message below. create and the constructor only store the module and provider.
 */
package net.zalrenia.scanner.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.zalrenia.scanner.App;

/**
 * Gives the application context of App. Not cached by the component, so the module is asked on
 * every get().
 */
public final class AppModule_ProvideContextFactory implements Factory<Context> {
  private final AppModule module;

  private final Provider<App> appProvider;

  public AppModule_ProvideContextFactory(AppModule module, Provider<App> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public Context get() {
    // appProvider is queried again on every call.
    return provideContext(module, appProvider.get());
  }

  public static AppModule_ProvideContextFactory create(AppModule module, Provider<App> appProvider) {
    return new AppModule_ProvideContextFactory(module, appProvider);
  }

  public static Context provideContext(AppModule module, App app) {
    return Preconditions.checkNotNull(module.provideContext(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
