/*
 * Assigns a TicketListPresenter its database interactor, ticket synchronizer and check-in storage
 * interactor. The three providers arrive through the constructor or the create factory and are
 * kept unchanged. During injectMembers, each provider is asked once, in field order, and the
 * result goes to a static setter. The setter writes the corresponding presenter field in place, so
 * injection only works while those fields stay accessible here.
 */
package net.zalrenia.scanner.mvp.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.zalrenia.scanner.interactor.CheckInStorageInteractor;
import net.zalrenia.scanner.interactor.DatabaseInteractor;
import net.zalrenia.scanner.processor.TicketSynchronizer;

public final class TicketListPresenter_MembersInjector
    implements MembersInjector<TicketListPresenter> {
  private final Provider<DatabaseInteractor> databaseInteractorProvider;

  private final Provider<TicketSynchronizer> ticketSynchronizerProvider;

  private final Provider<CheckInStorageInteractor> checkInStorageProvider;

  /**
   * Providers are only stored; none is called until injectMembers, so creating this object has no
   * effect on the presenter.
   */
  public TicketListPresenter_MembersInjector(
      Provider<DatabaseInteractor> databaseInteractorProvider,
      Provider<TicketSynchronizer> ticketSynchronizerProvider,
      Provider<CheckInStorageInteractor> checkInStorageProvider) {
    this.databaseInteractorProvider = databaseInteractorProvider;
    this.ticketSynchronizerProvider = ticketSynchronizerProvider;
    this.checkInStorageProvider = checkInStorageProvider;
  }

  /**
   * Returns the interface type, wrapping the same three providers the constructor takes.
   */
  public static MembersInjector<TicketListPresenter> create(
      Provider<DatabaseInteractor> databaseInteractorProvider,
      Provider<TicketSynchronizer> ticketSynchronizerProvider,
      Provider<CheckInStorageInteractor> checkInStorageProvider) {
    return new TicketListPresenter_MembersInjector(
        databaseInteractorProvider, ticketSynchronizerProvider, checkInStorageProvider);
  }

  @Override
  public void injectMembers(TicketListPresenter instance) {
    // Database first, synchronizer second, storage last. An exception from any get leaves the
    // remaining fields unassigned.
    injectDatabaseInteractor(instance, databaseInteractorProvider.get());
    injectTicketSynchronizer(instance, ticketSynchronizerProvider.get());
    injectCheckInStorage(instance, checkInStorageProvider.get());
  }

  /**
   * A direct field write, callable without an injector instance; a null presenter throws
   * NullPointerException.
   */
  public static void injectDatabaseInteractor(
      TicketListPresenter instance, DatabaseInteractor databaseInteractor) {
    instance.databaseInteractor = databaseInteractor;
  }

  public static void injectTicketSynchronizer(
      TicketListPresenter instance, TicketSynchronizer ticketSynchronizer) {
    instance.ticketSynchronizer = ticketSynchronizer;
  }

  public static void injectCheckInStorage(
      TicketListPresenter instance, CheckInStorageInteractor checkInStorage) {
    instance.checkInStorage = checkInStorage;
  }
}
