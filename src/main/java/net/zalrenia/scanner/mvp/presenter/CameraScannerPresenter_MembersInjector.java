/*
 * Fills the injectable fields of a CameraScannerPresenter after it has been constructed. Twelve
 * providers are stored at construction, and on each injectMembers call each one is asked for a
 * value that is written into the presenter. The class has no setters of its own: every assignment
 * goes through the static inject methods of ScannerPresenter_MembersInjector. That compiles only
 * because CameraScannerPresenter is a subtype of ScannerPresenter, so the fields filled are those
 * reachable through the ScannerPresenter type. The call order matches
 * ScannerPresenter_MembersInjector.injectMembers, so both presenter types are wired the same way.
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

public final class CameraScannerPresenter_MembersInjector
    implements MembersInjector<CameraScannerPresenter> {
  /**
   * Each field holds a provider rather than a value, matching the twelve constructor parameters
   * one to one.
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
   * This only stores references. No provider is called until injectMembers, so objects are
   * resolved at each injection.
   */
  public CameraScannerPresenter_MembersInjector(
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
   * Returns the injector as MembersInjector, so callers depend only on injectMembers.
   */
  public static MembersInjector<CameraScannerPresenter> create(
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
    return new CameraScannerPresenter_MembersInjector(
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
  public void injectMembers(CameraScannerPresenter instance) {
    // Fields are set one after another, and each provider's get() runs just before its setter. If
    // a provider throws partway through, the presenter keeps the fields already assigned and the
    // rest keep their earlier values.
    ScannerPresenter_MembersInjector.injectApp(instance, appProvider.get());
    ScannerPresenter_MembersInjector.injectApi(instance, apiProvider.get());
    ScannerPresenter_MembersInjector.injectCheckInStorage(instance, checkInStorageProvider.get());
    // A CameraScannerPresenter is passed where a ScannerPresenter is expected, so the implicit
    // widening needs no cast.
    ScannerPresenter_MembersInjector.injectScannerProcessor(
        instance, scannerProcessorProvider.get());
    ScannerPresenter_MembersInjector.injectDb(instance, dbProvider.get());
    ScannerPresenter_MembersInjector.injectTimestampFormatter(
        instance, timestampFormatterProvider.get());
    // These delegate calls write fields directly inside ScannerPresenter_MembersInjector. Those
    // fields must therefore stay non-private and visible from this package, or this class stops
    // compiling too.
    ScannerPresenter_MembersInjector.injectScannerHandlerDelegate(
        instance, scannerHandlerDelegateProvider.get());
    ScannerPresenter_MembersInjector.injectTicketSynchronizer(
        instance, ticketSynchronizerProvider.get());
    ScannerPresenter_MembersInjector.injectScanNotifyProcessor(
        instance, scanNotifyProcessorProvider.get());
    ScannerPresenter_MembersInjector.injectScannerInfo(instance, scannerInfoProvider.get());
    ScannerPresenter_MembersInjector.injectNetworkChangeReceiver(
        instance, networkChangeReceiverProvider.get());
    // Calling injectMembers again on the same presenter overwrites all twelve fields with whatever
    // the providers return at that time.
    ScannerPresenter_MembersInjector.injectContext(instance, contextProvider.get());
  }
}
