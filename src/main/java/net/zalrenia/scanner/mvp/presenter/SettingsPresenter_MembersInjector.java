/*
 * Supplies a SettingsPresenter with its scanner info, API interactor and check-in storage
 * interactor. The three providers are held in final fields from construction on. The values are
 * only fetched when injectMembers runs, one get per provider per call. Each value is handed to a
 * static setter that assigns the matching presenter field directly.
 */
package net.zalrenia.scanner.mvp.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.zalrenia.scanner.interactor.ApiInteractor;
import net.zalrenia.scanner.interactor.CheckInStorageInteractor;
import net.zalrenia.scanner.interactor.ScannerInfo;

public final class SettingsPresenter_MembersInjector
    implements MembersInjector<SettingsPresenter> {
  private final Provider<ScannerInfo> scannerInfoProvider;

  private final Provider<ApiInteractor> apiInteractorProvider;

  private final Provider<CheckInStorageInteractor> checkInStorageInteractorProvider;

  /**
   * No null check is made here, so a null provider only surfaces as a NullPointerException when
   * injectMembers calls its get.
   */
  public SettingsPresenter_MembersInjector(
      Provider<ScannerInfo> scannerInfoProvider,
      Provider<ApiInteractor> apiInteractorProvider,
      Provider<CheckInStorageInteractor> checkInStorageInteractorProvider) {
    this.scannerInfoProvider = scannerInfoProvider;
    this.apiInteractorProvider = apiInteractorProvider;
    this.checkInStorageInteractorProvider = checkInStorageInteractorProvider;
  }

  /**
   * Same arguments and result as the constructor, but the return type is the MembersInjector
   * interface, so callers do not depend on this class.
   */
  public static MembersInjector<SettingsPresenter> create(
      Provider<ScannerInfo> scannerInfoProvider,
      Provider<ApiInteractor> apiInteractorProvider,
      Provider<CheckInStorageInteractor> checkInStorageInteractorProvider) {
    return new SettingsPresenter_MembersInjector(
        scannerInfoProvider, apiInteractorProvider, checkInStorageInteractorProvider);
  }

  @Override
  public void injectMembers(SettingsPresenter instance) {
    // Order is scanner info, then API, then storage. A failure in one provider's get stops the
    // sequence, so only the fields before it are assigned.
    injectScannerInfo(instance, scannerInfoProvider.get());
    injectApiInteractor(instance, apiInteractorProvider.get());
    injectCheckInStorageInteractor(instance, checkInStorageInteractorProvider.get());
  }

  /**
   * Each setter is a plain field write with no provider involved, usable on its own for a single
   * field; a null instance throws NullPointerException.
   */
  public static void injectScannerInfo(
      SettingsPresenter instance, ScannerInfo scannerInfo) {
    instance.scannerInfo = scannerInfo;
  }

  public static void injectApiInteractor(
      SettingsPresenter instance, ApiInteractor apiInteractor) {
    instance.apiInteractor = apiInteractor;
  }

  public static void injectCheckInStorageInteractor(
      SettingsPresenter instance,
      CheckInStorageInteractor checkInStorageInteractor) {
    instance.checkInStorageInteractor = checkInStorageInteractor;
  }
}
