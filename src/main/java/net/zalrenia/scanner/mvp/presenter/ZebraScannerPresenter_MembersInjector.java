/*
 * Injects twelve dependencies into a ZebraScannerPresenter, among them the App, API and database
 * interactors, scanner and scan-notify processors, a network change receiver and a Context. The
 * twelve providers are passed to the constructor or create and stored as final fields. Unlike the
 * other presenter injectors, this class defines no setters of its own. injectMembers routes each
 * value through the static setters of ScannerPresenter_MembersInjector, so the assigned fields are
 * the ones those setters write. Values are fetched one provider at a time, in declaration order,
 * each time injectMembers is called.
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

public final class ZebraScannerPresenter_MembersInjector
    implements MembersInjector<ZebraScannerPresenter> {
  /**
   * Each of the twelve fields holds one provider, matched by position to the constructor
   * parameters; none is read until injectMembers runs.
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
   * With twelve parameters the order matters: each provider type is distinct, so a misplaced
   * argument fails to compile rather than silently crossing wires.
   */
  public ZebraScannerPresenter_MembersInjector(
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
    // Only references are stored here; a null provider is accepted and fails later with
    // NullPointerException when injectMembers calls its get.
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
   * Factory counterpart of the constructor, taking the same twelve providers in the same order and
   * returning them wrapped as a MembersInjector.
   */
  public static MembersInjector<ZebraScannerPresenter> create(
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
    return new ZebraScannerPresenter_MembersInjector(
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
  public void injectMembers(ZebraScannerPresenter instance) {
    // Each call evaluates the provider's get before the setter runs. If any get throws, the fields
    // set by earlier lines stay set and every later field stays unassigned.
    ScannerPresenter_MembersInjector.injectApp(instance, appProvider.get());
    ScannerPresenter_MembersInjector.injectApi(instance, apiProvider.get());
    ScannerPresenter_MembersInjector.injectCheckInStorage(instance, checkInStorageProvider.get());
    ScannerPresenter_MembersInjector.injectScannerProcessor(instance, scannerProcessorProvider.get());
    ScannerPresenter_MembersInjector.injectDb(instance, dbProvider.get());
    ScannerPresenter_MembersInjector.injectTimestampFormatter(instance, timestampFormatterProvider.get());
    // The scanner handler delegate is set after the database and timestamp formatter and before
    // the ticket synchronizer. This matches the order in which the providers were declared.
    ScannerPresenter_MembersInjector.injectScannerHandlerDelegate(
        instance, scannerHandlerDelegateProvider.get());
    ScannerPresenter_MembersInjector.injectTicketSynchronizer(instance, ticketSynchronizerProvider.get());
    ScannerPresenter_MembersInjector.injectScanNotifyProcessor(instance, scanNotifyProcessorProvider.get());
    ScannerPresenter_MembersInjector.injectScannerInfo(instance, scannerInfoProvider.get());
    // The network change receiver is assigned second to last. A presenter whose receiver provider
    // throws therefore ends up without both it and the Context.
    ScannerPresenter_MembersInjector.injectNetworkChangeReceiver(
        instance, networkChangeReceiverProvider.get());
    // Context is the last dependency set, so once this line completes, all twelve fields have been
    // written for this call.
    ScannerPresenter_MembersInjector.injectContext(instance, contextProvider.get());
  }
}
