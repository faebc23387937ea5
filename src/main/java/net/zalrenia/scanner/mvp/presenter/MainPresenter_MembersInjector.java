/*
 * Sets the injectable fields of a MainPresenter that already exists. Nine providers are stored at
 * construction. injectMembers asks each provider for a value and hands it to a matching static
 * inject method, which writes one field of the presenter. The static methods can also be called on
 * their own to set a single field without using the providers.
 */
package net.zalrenia.scanner.mvp.presenter;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.zalrenia.scanner.factory.FirebaseReferenceFactory;
import net.zalrenia.scanner.interactor.ApiInteractor;
import net.zalrenia.scanner.interactor.CheckInStorageInteractor;
import net.zalrenia.scanner.interactor.DatabaseInteractor;
import net.zalrenia.scanner.interactor.ScannerInfo;
import net.zalrenia.scanner.processor.TicketSynchronizer;
import net.zalrenia.scanner.processor.TimestampFormatter;
import net.zalrenia.scanner.receiver.NetworkChangeReceiver;

public final class MainPresenter_MembersInjector implements MembersInjector<MainPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiInteractor> apiProvider;

  private final Provider<DatabaseInteractor> dbProvider;

  private final Provider<CheckInStorageInteractor> checkInStorageInteractorProvider;

  private final Provider<TicketSynchronizer> ticketSynchronizerProvider;

  private final Provider<ScannerInfo> scannerInfoProvider;

  private final Provider<NetworkChangeReceiver> networkReceiverProvider;

  private final Provider<TimestampFormatter> timestampFormatterProvider;

  private final Provider<FirebaseReferenceFactory> refFactoryProvider;

  /**
   * The providers are stored without being called, so a null or failing provider is only noticed
   * when injectMembers runs.
   */
  public MainPresenter_MembersInjector(
      Provider<Context> contextProvider,
      Provider<ApiInteractor> apiProvider,
      Provider<DatabaseInteractor> dbProvider,
      Provider<CheckInStorageInteractor> checkInStorageInteractorProvider,
      Provider<TicketSynchronizer> ticketSynchronizerProvider,
      Provider<ScannerInfo> scannerInfoProvider,
      Provider<NetworkChangeReceiver> networkReceiverProvider,
      Provider<TimestampFormatter> timestampFormatterProvider,
      Provider<FirebaseReferenceFactory> refFactoryProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.dbProvider = dbProvider;
    this.checkInStorageInteractorProvider = checkInStorageInteractorProvider;
    this.ticketSynchronizerProvider = ticketSynchronizerProvider;
    this.scannerInfoProvider = scannerInfoProvider;
    this.networkReceiverProvider = networkReceiverProvider;
    this.timestampFormatterProvider = timestampFormatterProvider;
    this.refFactoryProvider = refFactoryProvider;
  }

  /**
   * A static entry point that exposes the injector only as MembersInjector<MainPresenter>.
   */
  public static MembersInjector<MainPresenter> create(
      Provider<Context> contextProvider,
      Provider<ApiInteractor> apiProvider,
      Provider<DatabaseInteractor> dbProvider,
      Provider<CheckInStorageInteractor> checkInStorageInteractorProvider,
      Provider<TicketSynchronizer> ticketSynchronizerProvider,
      Provider<ScannerInfo> scannerInfoProvider,
      Provider<NetworkChangeReceiver> networkReceiverProvider,
      Provider<TimestampFormatter> timestampFormatterProvider,
      Provider<FirebaseReferenceFactory> refFactoryProvider) {
    return new MainPresenter_MembersInjector(
        contextProvider,
        apiProvider,
        dbProvider,
        checkInStorageInteractorProvider,
        ticketSynchronizerProvider,
        scannerInfoProvider,
        networkReceiverProvider,
        timestampFormatterProvider,
        refFactoryProvider);
  }

  @Override
  public void injectMembers(MainPresenter instance) {
    // The order is context, api, db, check-in storage, ticket synchronizer, scanner info, network
    // receiver, timestamp formatter, ref factory. Each get() runs right before its assignment, so
    // an exception midway leaves the earlier fields set and the later ones untouched.
    injectContext(instance, contextProvider.get());
    injectApi(instance, apiProvider.get());
    injectDb(instance, dbProvider.get());
    injectCheckInStorageInteractor(instance, checkInStorageInteractorProvider.get());
    injectTicketSynchronizer(instance, ticketSynchronizerProvider.get());
    injectScannerInfo(instance, scannerInfoProvider.get());
    injectNetworkReceiver(instance, networkReceiverProvider.get());
    injectTimestampFormatter(instance, timestampFormatterProvider.get());
    // A second injectMembers call replaces all nine fields with fresh provider results instead of
    // keeping the first set.
    injectRefFactory(instance, refFactoryProvider.get());
  }

  public static void injectContext(MainPresenter instance, Context context) {
    // A plain field write, so MainPresenter's fields must be non-private and visible from this
    // package. A null instance throws NullPointerException on this assignment.
    instance.context = context;
  }

  public static void injectApi(MainPresenter instance, ApiInteractor api) {
    // There is no null check, so whatever value is passed, null included, is stored as is.
    instance.api = api;
  }

  public static void injectDb(MainPresenter instance, DatabaseInteractor db) {
    instance.db = db;
  }

  /**
   * Here both the parameter and the field are named checkInStorageInteractor, unlike the
   * checkInStorage field that ScannerPresenter's injector sets.
   */
  public static void injectCheckInStorageInteractor(
      MainPresenter instance, CheckInStorageInteractor checkInStorageInteractor) {
    instance.checkInStorageInteractor = checkInStorageInteractor;
  }

  public static void injectTicketSynchronizer(
      MainPresenter instance, TicketSynchronizer ticketSynchronizer) {
    instance.ticketSynchronizer = ticketSynchronizer;
  }

  public static void injectScannerInfo(MainPresenter instance, ScannerInfo scannerInfo) {
    instance.scannerInfo = scannerInfo;
  }

  public static void injectNetworkReceiver(
      MainPresenter instance, NetworkChangeReceiver networkReceiver) {
    instance.networkReceiver = networkReceiver;
  }

  public static void injectTimestampFormatter(
      MainPresenter instance, TimestampFormatter timestampFormatter) {
    instance.timestampFormatter = timestampFormatter;
  }

  public static void injectRefFactory(MainPresenter instance, FirebaseReferenceFactory refFactory) {
    // Each setter writes exactly one field and reads nothing, so outside injectMembers they can be
    // applied in any order.
    instance.refFactory = refFactory;
  }
}
