/*
 * Builds ApiInteractorImpl objects for Dagger. The constructor or create stores six javax.inject
 * providers. Each get() call asks every provider for one value and passes the six values to the
 * ApiInteractorImpl constructor in its parameter order. newInstance skips the providers and calls
 * the same constructor with objects the caller already holds. The factory keeps no
 * ApiInteractorImpl of its own, so whether get() hands out shared collaborators depends only on
 * how each provider is scoped.
 */
package net.zalrenia.scanner.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalrenia.scanner.factory.FirebaseReferenceFactory;
import net.zalrenia.scanner.network.ApiDescription;
import net.zalrenia.scanner.processor.TimestampFormatter;

public final class ApiInteractorImpl_Factory implements Factory<ApiInteractorImpl> {
  private final Provider<FirebaseReferenceFactory> refFactoryProvider;

  private final Provider<CheckInStorageInteractor> checkInStorageProvider;

  private final Provider<ScannerInfo> scannerInfoProvider;

  private final Provider<TimestampFormatter> timestampFormatterProvider;

  private final Provider<ApiDescription> apiDescriptionProvider;

  private final Provider<DatabaseInteractor> dbProvider;

  /**
   * The providers are only stored here and are neither called nor checked for null, so a null or
   * failing provider shows up only when get() runs.
   */
  public ApiInteractorImpl_Factory(
      Provider<FirebaseReferenceFactory> refFactoryProvider,
      Provider<CheckInStorageInteractor> checkInStorageProvider,
      Provider<ScannerInfo> scannerInfoProvider,
      Provider<TimestampFormatter> timestampFormatterProvider,
      Provider<ApiDescription> apiDescriptionProvider,
      Provider<DatabaseInteractor> dbProvider) {
    this.refFactoryProvider = refFactoryProvider;
    this.checkInStorageProvider = checkInStorageProvider;
    this.scannerInfoProvider = scannerInfoProvider;
    this.timestampFormatterProvider = timestampFormatterProvider;
    this.apiDescriptionProvider = apiDescriptionProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public ApiInteractorImpl get() {
    // Each provider is queried now rather than when the factory was made, in constructor-parameter
    // order. If one throws, no ApiInteractorImpl is built and the values already obtained are
    // dropped.
    return new ApiInteractorImpl(
        refFactoryProvider.get(),
        checkInStorageProvider.get(),
        scannerInfoProvider.get(),
        timestampFormatterProvider.get(),
        apiDescriptionProvider.get(),
        dbProvider.get());
  }

  /**
   * This does the same as the constructor, offered as a static entry point.
   */
  public static ApiInteractorImpl_Factory create(
      Provider<FirebaseReferenceFactory> refFactoryProvider,
      Provider<CheckInStorageInteractor> checkInStorageProvider,
      Provider<ScannerInfo> scannerInfoProvider,
      Provider<TimestampFormatter> timestampFormatterProvider,
      Provider<ApiDescription> apiDescriptionProvider,
      Provider<DatabaseInteractor> dbProvider) {
    return new ApiInteractorImpl_Factory(
        refFactoryProvider,
        checkInStorageProvider,
        scannerInfoProvider,
        timestampFormatterProvider,
        apiDescriptionProvider,
        dbProvider);
  }

  /** Proxies {@link ApiInteractorImpl#ApiInteractorImpl(FirebaseReferenceFactory, CheckInStorageInteractor, ScannerInfo, TimestampFormatter, ApiDescription, DatabaseInteractor)}. */
  public static ApiInteractorImpl newInstance(
      FirebaseReferenceFactory refFactory,
      CheckInStorageInteractor checkInStorage,
      ScannerInfo scannerInfo,
      TimestampFormatter timestampFormatter,
      ApiDescription apiDescription,
      DatabaseInteractor db) {
    // The caller chooses every dependency, so this path never goes through the stored providers.
    return new ApiInteractorImpl(
        refFactory, checkInStorage, scannerInfo, timestampFormatter, apiDescription, db);
  }
}
