/*
 * Supplies ScannerHandlerDelegate objects for Dagger dependency injection by holding six
 * providers, one per constructor argument. Each get() call asks every provider for a value and
 * hands them to a new ScannerHandlerDelegate, so get() itself caches nothing and builds a fresh
 * delegate every time. The static create() method packs providers into a factory for later use,
 * while newInstance() skips providers and builds the delegate from values the caller already
 * holds.
 */
package net.zalrenia.scanner.processor;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalrenia.scanner.interactor.ApiInteractor;
import net.zalrenia.scanner.interactor.CheckInStorageInteractor;
import net.zalrenia.scanner.interactor.DatabaseInteractor;

public final class ScannerHandlerDelegate_Factory implements Factory<ScannerHandlerDelegate> {
  /**
   * Providers are kept instead of resolved values, so each dependency is looked up when get() runs
   * rather than when the factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ScannerProcessor> scannerProcessorProvider;

  private final Provider<ApiInteractor> apiProvider;

  private final Provider<CheckInStorageInteractor> checkInStorageInteractorProvider;

  private final Provider<DatabaseInteractor> dbProvider;

  private final Provider<TimestampFormatter> timestampFormatterProvider;

  /**
   * Only stores the providers; none of them is called here, so building the factory triggers no
   * dependency lookups.
   */
  public ScannerHandlerDelegate_Factory(
      Provider<Context> contextProvider,
      Provider<ScannerProcessor> scannerProcessorProvider,
      Provider<ApiInteractor> apiProvider,
      Provider<CheckInStorageInteractor> checkInStorageInteractorProvider,
      Provider<DatabaseInteractor> dbProvider,
      Provider<TimestampFormatter> timestampFormatterProvider) {  
    this.contextProvider = contextProvider;
    this.scannerProcessorProvider = scannerProcessorProvider;
    this.apiProvider = apiProvider;
    this.checkInStorageInteractorProvider = checkInStorageInteractorProvider;
    this.dbProvider = dbProvider;
    this.timestampFormatterProvider = timestampFormatterProvider;
  }

  @Override
  public ScannerHandlerDelegate get() {  
    // The order of arguments must match the ScannerHandlerDelegate constructor, and the providers
    // are called left to right, context first and timestamp formatter last.
    return new ScannerHandlerDelegate(contextProvider.get(), scannerProcessorProvider.get(), apiProvider.get(), checkInStorageInteractorProvider.get(), dbProvider.get(), timestampFormatterProvider.get());
  }

  public static ScannerHandlerDelegate_Factory create(
      Provider<Context> contextProvider,
      Provider<ScannerProcessor> scannerProcessorProvider,
      Provider<ApiInteractor> apiProvider,
      Provider<CheckInStorageInteractor> checkInStorageInteractorProvider,
      Provider<DatabaseInteractor> dbProvider,
      Provider<TimestampFormatter> timestampFormatterProvider) {  
    return new ScannerHandlerDelegate_Factory(contextProvider, scannerProcessorProvider, apiProvider, checkInStorageInteractorProvider, dbProvider, timestampFormatterProvider);
  }

  /**
   * Needs no providers: the caller passes the six ready dependencies in constructor order.
   */
  public static ScannerHandlerDelegate newInstance(
      Context context,
      ScannerProcessor scannerProcessor,
      ApiInteractor api,
      CheckInStorageInteractor checkInStorageInteractor,
      DatabaseInteractor db,
      TimestampFormatter timestampFormatter) {  
    return new ScannerHandlerDelegate(context, scannerProcessor, api, checkInStorageInteractor, db, timestampFormatter);
  }
}
