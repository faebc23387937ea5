/*
 * Produces the ScanNotifyProcessor on each get() by passing a Context from the held provider to
 * AppModule. A null result is rejected in the static helper.
 */
package net.zalrenia.scanner.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.zalrenia.scanner.processor.ScanNotifyProcessor;

public final class AppModule_ProvideProcessorFactory implements Factory<ScanNotifyProcessor> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideProcessorFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ScanNotifyProcessor get() {
    // DaggerAppComponent wraps this factory in SingleCheck rather than DoubleCheck. That keeps the
    // first processor but takes no lock, so first calls made at the same time on different threads
    // may each build one.
    return provideProcessor(module, contextProvider.get());
  }

  public static AppModule_ProvideProcessorFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideProcessorFactory(module, contextProvider);
  }

  public static ScanNotifyProcessor provideProcessor(AppModule module, Context context) {
    return Preconditions.checkNotNull(module.provideProcessor(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
