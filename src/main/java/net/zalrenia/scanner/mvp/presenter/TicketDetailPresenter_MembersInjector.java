/*
 * Wires four collaborators into a TicketDetailPresenter: database and API interactors, check-in
 * storage and a scanner handler delegate. The constructor and create take the four providers in
 * that order and keep them. Calling injectMembers asks each provider for a value, in the same
 * order, and stores it through a static setter. That setter assigns the presenter field by name.
 * Repeated calls to injectMembers fetch and assign new values each time.
 */
package net.zalrenia.scanner.mvp.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.zalrenia.scanner.interactor.ApiInteractor;
import net.zalrenia.scanner.interactor.CheckInStorageInteractor;
import net.zalrenia.scanner.interactor.DatabaseInteractor;
import net.zalrenia.scanner.processor.ScannerHandlerDelegate;

public final class TicketDetailPresenter_MembersInjector
    implements MembersInjector<TicketDetailPresenter> {
  private final Provider<DatabaseInteractor> dbProvider;

  private final Provider<ApiInteractor> apiProvider;

  private final Provider<CheckInStorageInteractor> checkInStorageProvider;

  private final Provider<ScannerHandlerDelegate> scannerHandlerDelegateProvider;

  /**
   * Arguments are positional and typed per provider, so swapping two of the same generic type is
   * impossible, but the stored order here matches the order later used in injectMembers.
   */
  public TicketDetailPresenter_MembersInjector(
      Provider<DatabaseInteractor> dbProvider,
      Provider<ApiInteractor> apiProvider,
      Provider<CheckInStorageInteractor> checkInStorageProvider,
      Provider<ScannerHandlerDelegate> scannerHandlerDelegateProvider) {
    this.dbProvider = dbProvider;
    this.apiProvider = apiProvider;
    this.checkInStorageProvider = checkInStorageProvider;
    this.scannerHandlerDelegateProvider = scannerHandlerDelegateProvider;
  }

  public static MembersInjector<TicketDetailPresenter> create(
      Provider<DatabaseInteractor> dbProvider,
      Provider<ApiInteractor> apiProvider,
      Provider<CheckInStorageInteractor> checkInStorageProvider,
      Provider<ScannerHandlerDelegate> scannerHandlerDelegateProvider) {
    return new TicketDetailPresenter_MembersInjector(
        dbProvider, apiProvider, checkInStorageProvider, scannerHandlerDelegateProvider);
  }

  /**
   * The delegate is assigned last. If the database provider throws, none of the four fields
   * change; if the delegate provider throws, the first three are already set.
   */
  @Override
  public void injectMembers(TicketDetailPresenter instance) {
    injectDb(instance, dbProvider.get());
    injectApi(instance, apiProvider.get());
    injectCheckInStorage(instance, checkInStorageProvider.get());
    injectScannerHandlerDelegate(instance, scannerHandlerDelegateProvider.get());
  }

  /**
   * These setters bypass providers entirely and write straight into the instance, so a test or
   * caller can set one dependency directly; passing null as the value simply stores null.
   */
  public static void injectDb(
      TicketDetailPresenter instance, DatabaseInteractor db) {
    instance.db = db;
  }

  public static void injectApi(
      TicketDetailPresenter instance, ApiInteractor api) {
    instance.api = api;
  }

  public static void injectCheckInStorage(
      TicketDetailPresenter instance,
      CheckInStorageInteractor checkInStorage) {
    instance.checkInStorage = checkInStorage;
  }

  public static void injectScannerHandlerDelegate(
      TicketDetailPresenter instance,
      ScannerHandlerDelegate scannerHandlerDelegate) {
    instance.scannerHandlerDelegate = scannerHandlerDelegate;
  }
}
