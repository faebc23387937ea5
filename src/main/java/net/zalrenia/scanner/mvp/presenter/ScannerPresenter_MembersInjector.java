/*
 * Populates the twelve injectable fields of a ScannerPresenter from providers captured when the
 * injector is created. injectMembers resolves each provider at call time and passes the value to a
 * static setter that writes one field. CameraScannerPresenter_MembersInjector uses the same
 * setters, passing its CameraScannerPresenter through the ScannerPresenter parameter. Because
 * those setters are public and static, changing a field's name or type here affects both
 * injectors.
 */
package net.zalrenia.scanner.mvp.presenter;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.zalrenia.scanner.App;
import net.zalrenia.scanner.interactor.ApiInteractor;
import net.zalrenia.scanner.interactor.CheckInStorageInteractor;
import net.zalrenia.scanner.interactor.DatabaseInteractor;
import net.zalrenia.scanner.interactor.ScannerInfo;
import net.zalrenia.scanner.processor.ScanNotifyProcessor;
import net.zalrenia.scanner.processor.ScannerHandlerDelegate;
import net.zalrenia.scanner.processor.ScannerProcessor;
import net.zalrenia.scanner.processor.TicketSynchronizer;
import net.zalrenia.scanner.processor.TimestampFormatter;
import net.zalrenia.scanner.receiver.NetworkChangeReceiver;

public final class ScannerPresenter_MembersInjector
    implements MembersInjector<ScannerPresenter> {
  /**
   * Each field holds a provider, not a value, so one injector can be used on many presenters.
   */
  private final Provider<App> appProvider;

  private final Provider<ApiInteractor> apiProvider;

  private final Provider<CheckInStorageInteractor> checkInStorageProvider;

  private final Provider<ScannerProcessor> scannerProcessorProvider;

  private final Provider<DatabaseInteractor> dbProvider;

  private final Provider<TimestampFormatter> timestampFormatterProvider;

  private final Provider<ScannerHandlerDelegate> scannerHandlerDelegateProvider;

  private final Provider<TicketSynchronizer> ticketSynchronizerProvider;

  private final Provider<ScanNotifyProcessor> scanNotifyProcessorProvider;

  private final Provider<ScannerInfo> scannerInfoProvider;

  private final Provider<NetworkChangeReceiver> networkChangeReceiverProvider;

  private final Provider<Context> contextProvider;

  /**
   * References are kept as given. No provider runs until injectMembers, and null providers are not
   * rejected here.
   */
  public ScannerPresenter_MembersInjector(
      Provider<App> appProvider,
      Provider<ApiInteractor> apiProvider,
      Provider<CheckInStorageInteractor> checkInStorageProvider,
      Provider<ScannerProcessor> scannerProcessorProvider,
      Provider<DatabaseInteractor> dbProvider,
      Provider<TimestampFormatter> timestampFormatterProvider,
      Provider<ScannerHandlerDelegate> scannerHandlerDelegateProvider,
      Provider<TicketSynchronizer> ticketSynchronizerProvider,
      Provider<ScanNotifyProcessor> scanNotifyProcessorProvider,
      Provider<ScannerInfo> scannerInfoProvider,
      Provider<NetworkChangeReceiver> networkChangeReceiverProvider,
      Provider<Context> contextProvider) {
    this.appProvider = appProvider;
    this.apiProvider = apiProvider;
    this.checkInStorageProvider = checkInStorageProvider;
    this.scannerProcessorProvider = scannerProcessorProvider;
    this.dbProvider = dbProvider;
    this.timestampFormatterProvider = timestampFormatterProvider;
    this.scannerHandlerDelegateProvider = scannerHandlerDelegateProvider;
    this.ticketSynchronizerProvider = ticketSynchronizerProvider;
    this.scanNotifyProcessorProvider = scanNotifyProcessorProvider;
    this.scannerInfoProvider = scannerInfoProvider;
    this.networkChangeReceiverProvider = networkChangeReceiverProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Returned through the MembersInjector interface, so callers see only injectMembers.
   */
  public static MembersInjector<ScannerPresenter> create(
      Provider<App> appProvider,
      Provider<ApiInteractor> apiProvider,
      Provider<CheckInStorageInteractor> checkInStorageProvider,
      Provider<ScannerProcessor> scannerProcessorProvider,
      Provider<DatabaseInteractor> dbProvider,
      Provider<TimestampFormatter> timestampFormatterProvider,
      Provider<ScannerHandlerDelegate> scannerHandlerDelegateProvider,
      Provider<TicketSynchronizer> ticketSynchronizerProvider,
      Provider<ScanNotifyProcessor> scanNotifyProcessorProvider,
      Provider<ScannerInfo> scannerInfoProvider,
      Provider<NetworkChangeReceiver> networkChangeReceiverProvider,
      Provider<Context> contextProvider) {
    return new ScannerPresenter_MembersInjector(
        appProvider,
        apiProvider,
        checkInStorageProvider,
        scannerProcessorProvider,
        dbProvider,
        timestampFormatterProvider,
        scannerHandlerDelegateProvider,
        ticketSynchronizerProvider,
        scanNotifyProcessorProvider,
        scannerInfoProvider,
        networkChangeReceiverProvider,
        contextProvider);
  }

  @Override
  public void injectMembers(ScannerPresenter instance) {
    // The setters run in a fixed order from app to context, and each get() is evaluated just
    // before its write. An exception from any provider stops the sequence, leaving earlier fields
    // assigned and later ones unchanged.
    injectApp(instance, appProvider.get());
    injectApi(instance, apiProvider.get());
    injectCheckInStorage(instance, checkInStorageProvider.get());
    injectScannerProcessor(instance, scannerProcessorProvider.get());
    injectDb(instance, dbProvider.get());
    injectTimestampFormatter(instance, timestampFormatterProvider.get());
    injectScannerHandlerDelegate(instance, scannerHandlerDelegateProvider.get());
    injectTicketSynchronizer(instance, ticketSynchronizerProvider.get());
    injectScanNotifyProcessor(instance, scanNotifyProcessorProvider.get());
    injectScannerInfo(instance, scannerInfoProvider.get());
    injectNetworkChangeReceiver(instance, networkChangeReceiverProvider.get());
    // Repeated injectMembers calls overwrite all twelve fields with whatever the providers return
    // at that moment.
    injectContext(instance, contextProvider.get());
  }

  public static void injectApp(ScannerPresenter instance, App app) {
    // A direct field write, so ScannerPresenter's fields must be non-private and reachable from
    // this package. A null instance throws NullPointerException here.
    instance.app = app;
  }

  public static void injectApi(ScannerPresenter instance, ApiInteractor api) {
    // Passing null stores null, since none of these setters validates its argument.
    instance.api = api;
  }

  public static void injectCheckInStorage(
      ScannerPresenter instance, CheckInStorageInteractor checkInStorage) {
    // This is also reached from CameraScannerPresenter_MembersInjector with a
    // CameraScannerPresenter. The field is resolved through the ScannerPresenter type, so it is
    // the same field for both presenter kinds.
    instance.checkInStorage = checkInStorage;
  }

  public static void injectScannerProcessor(
      ScannerPresenter instance, ScannerProcessor scannerProcessor) {
    // The setters hold no state. Each writes only its one field, so outside injectMembers they can
    // be called in any order.
    instance.scannerProcessor = scannerProcessor;
  }

  public static void injectDb(ScannerPresenter instance, DatabaseInteractor db) {
    // The field is typed DatabaseInteractor, so any implementation the provider returns is
    // accepted.
    instance.db = db;
  }

  public static void injectTimestampFormatter(
      ScannerPresenter instance, TimestampFormatter timestampFormatter) {
    instance.timestampFormatter = timestampFormatter;
  }

  public static void injectScannerHandlerDelegate(
      ScannerPresenter instance, ScannerHandlerDelegate scannerHandlerDelegate) {
    instance.scannerHandlerDelegate = scannerHandlerDelegate;
  }

  public static void injectTicketSynchronizer(
      ScannerPresenter instance, TicketSynchronizer ticketSynchronizer) {
    // TicketSynchronizer and ScanNotifyProcessor are stored as provided; nothing here starts or
    // configures them.
    instance.ticketSynchronizer = ticketSynchronizer;
  }

  public static void injectScanNotifyProcessor(
      ScannerPresenter instance, ScanNotifyProcessor scanNotifyProcessor) {
    instance.scanNotifyProcessor = scanNotifyProcessor;
  }

  public static void injectScannerInfo(ScannerPresenter instance, ScannerInfo scannerInfo) {
    instance.scannerInfo = scannerInfo;
  }

  public static void injectNetworkChangeReceiver(
      ScannerPresenter instance, NetworkChangeReceiver networkChangeReceiver) {
    // The presenter receives whatever NetworkChangeReceiver instance its provider hands out.
    // Whether that instance is shared with other presenters depends on the provider's scope.
    instance.networkChangeReceiver = networkChangeReceiver;
  }

  public static void injectContext(ScannerPresenter instance, Context context) {
    instance.context = context;
  }
}
