/*
 * Supplies DatabaseInteractorImpl instances from three providers held since construction. On every
 * get() call each provider is asked for a value, and the results go to the DatabaseInteractorImpl
 * constructor in the order SqlLiteHelper, NetworkChangeReceiver, CheckInStorageInteractor.
 * newInstance takes the three objects directly and calls the same constructor.
 */
package net.zalrenia.scanner.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalrenia.scanner.db.SqlLiteHelper;
import net.zalrenia.scanner.receiver.NetworkChangeReceiver;

public final class DatabaseInteractorImpl_Factory implements Factory<DatabaseInteractorImpl> {
  private final Provider<SqlLiteHelper> sqlLiteHelperProvider;

  private final Provider<NetworkChangeReceiver> networkChangeReceiverProvider;

  private final Provider<CheckInStorageInteractor> checkInStorageProvider;

  public DatabaseInteractorImpl_Factory(
      Provider<SqlLiteHelper> sqlLiteHelperProvider,
      Provider<NetworkChangeReceiver> networkChangeReceiverProvider,
      Provider<CheckInStorageInteractor> checkInStorageProvider) {
    this.sqlLiteHelperProvider = sqlLiteHelperProvider;
    this.networkChangeReceiverProvider = networkChangeReceiverProvider;
    this.checkInStorageProvider = checkInStorageProvider;
  }

  @Override
  public DatabaseInteractorImpl get() {
    // A new DatabaseInteractorImpl is constructed on every call. Any sharing across calls has to
    // come from how the providers are scoped.
    return new DatabaseInteractorImpl(
        sqlLiteHelperProvider.get(),
        networkChangeReceiverProvider.get(),
        checkInStorageProvider.get());
  }

  public static DatabaseInteractorImpl_Factory create(
      Provider<SqlLiteHelper> sqlLiteHelperProvider,
      Provider<NetworkChangeReceiver> networkChangeReceiverProvider,
      Provider<CheckInStorageInteractor> checkInStorageProvider) {
    return new DatabaseInteractorImpl_Factory(
        sqlLiteHelperProvider, networkChangeReceiverProvider, checkInStorageProvider);
  }

  /** Proxies {@link DatabaseInteractorImpl#DatabaseInteractorImpl(SqlLiteHelper, NetworkChangeReceiver, CheckInStorageInteractor)}. */
  public static DatabaseInteractorImpl newInstance(
      SqlLiteHelper sqlLiteHelper,
      NetworkChangeReceiver networkChangeReceiver,
      CheckInStorageInteractor checkInStorage) {
    // This bypasses the providers entirely, so the caller decides which three instances are used
    // and whether they are shared.
    return new DatabaseInteractorImpl(sqlLiteHelper, networkChangeReceiver, checkInStorage);
  }
}
