/*
 * Supplies the TimestampFormatter from AppModule's no-argument method and needs only the module.
 */
package net.zalrenia.scanner.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.zalrenia.scanner.processor.TimestampFormatter;

public final class AppModule_ProvideTimestampFormatterFactory implements Factory<TimestampFormatter> {
  private final AppModule module;

  public AppModule_ProvideTimestampFormatterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public TimestampFormatter get() {
    return provideTimestampFormatter(module);
  }

  public static AppModule_ProvideTimestampFormatterFactory create(AppModule module) {
    return new AppModule_ProvideTimestampFormatterFactory(module);
  }

  public static TimestampFormatter provideTimestampFormatter(AppModule module) {
    // A null result throws a NullPointerException with this message. The DoubleCheck wrapper in
    // DaggerAppComponent shares one formatter between presenters, interactors and scanner
    // delegates.
    return Preconditions.checkNotNull(module.provideTimestampFormatter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
