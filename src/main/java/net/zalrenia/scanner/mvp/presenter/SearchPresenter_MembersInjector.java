/*
 * Fills the two dependency fields of a SearchPresenter from a database-interactor provider and a
 * check-in-storage provider. The providers are stored once, through the constructor or create.
 * Each injectMembers call then pulls a fresh value from each provider and passes it to a static
 * setter. That setter writes the presenter's field directly, so those fields must be reachable
 * from this package.
 */
package net.zalrenia.scanner.mvp.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.zalrenia.scanner.interactor.CheckInStorageInteractor;
import net.zalrenia.scanner.interactor.DatabaseInteractor;

public final class SearchPresenter_MembersInjector
    implements MembersInjector<SearchPresenter> {
  private final Provider<DatabaseInteractor> databaseInteractorProvider;

  private final Provider<CheckInStorageInteractor> checkInStorageProvider;

  public SearchPresenter_MembersInjector(
      Provider<DatabaseInteractor> databaseInteractorProvider,
      Provider<CheckInStorageInteractor> checkInStorageProvider) {
    this.databaseInteractorProvider = databaseInteractorProvider;
    this.checkInStorageProvider = checkInStorageProvider;
  }

  public static MembersInjector<SearchPresenter> create(
      Provider<DatabaseInteractor> databaseInteractorProvider,
      Provider<CheckInStorageInteractor> checkInStorageProvider) {
    return new SearchPresenter_MembersInjector(
        databaseInteractorProvider, checkInStorageProvider);
  }

  @Override
  public void injectMembers(SearchPresenter instance) {
    // The database field is written before the storage field. If a provider's get throws, fields
    // already assigned keep their new values and later ones are left untouched.
    injectDatabaseInteractor(instance, databaseInteractorProvider.get());
    injectCheckInStorage(instance, checkInStorageProvider.get());
  }

  /**
   * Static so a caller holding a ready value can set just this field without a provider. A null
   * instance throws NullPointerException at the assignment.
   */
  public static void injectDatabaseInteractor(
      SearchPresenter instance, DatabaseInteractor databaseInteractor) {
    instance.databaseInteractor = databaseInteractor;
  }

  public static void injectCheckInStorage(
      SearchPresenter instance, CheckInStorageInteractor checkInStorage) {
    instance.checkInStorage = checkInStorage;
  }
}
