/*
 * Assembles the app's object graph and hands it out to presenters. Factory.create(App) makes one
 * AppModule and one NetworkModule, and the constructor stores the App and the module before
 * initialize() links every provider field into a chain of factories, each holding the providers it
 * depends on. After that, the inject methods fill a presenter's members from those providers, and
 * firebaseRefFactory() returns the shared reference factory. Shared state lives in the cached
 * providers: the first value a cached provider builds is the one that all later requests receive,
 * whichever presenter asks first.
 */
package net.zalrenia.scanner.di;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import net.zalrenia.scanner.App;
import net.zalrenia.scanner.db.SqlLiteHelper;
import net.zalrenia.scanner.factory.FirebaseReferenceFactory;
import net.zalrenia.scanner.interactor.ApiInteractor;
import net.zalrenia.scanner.interactor.ApiInteractorImpl;
import net.zalrenia.scanner.interactor.ApiInteractorImpl_Factory;
import net.zalrenia.scanner.interactor.CheckInStorageInteractor;
import net.zalrenia.scanner.interactor.DatabaseInteractor;
import net.zalrenia.scanner.interactor.DatabaseInteractorImpl;
import net.zalrenia.scanner.interactor.DatabaseInteractorImpl_Factory;
import net.zalrenia.scanner.interactor.ScannerInfo;
import net.zalrenia.scanner.mvp.presenter.CameraScannerPresenter;
import net.zalrenia.scanner.mvp.presenter.MainPresenter;
import net.zalrenia.scanner.mvp.presenter.MainPresenter_MembersInjector;
import net.zalrenia.scanner.mvp.presenter.PdfPresenter;
import net.zalrenia.scanner.mvp.presenter.PdfPresenter_MembersInjector;
import net.zalrenia.scanner.mvp.presenter.ScannerPresenter_MembersInjector;
import net.zalrenia.scanner.mvp.presenter.SearchPresenter;
import net.zalrenia.scanner.mvp.presenter.SearchPresenter_MembersInjector;
import net.zalrenia.scanner.mvp.presenter.SettingsPresenter;
import net.zalrenia.scanner.mvp.presenter.SettingsPresenter_MembersInjector;
import net.zalrenia.scanner.mvp.presenter.TicketDetailPresenter;
import net.zalrenia.scanner.mvp.presenter.TicketDetailPresenter_MembersInjector;
import net.zalrenia.scanner.mvp.presenter.TicketListPresenter;
import net.zalrenia.scanner.mvp.presenter.TicketListPresenter_MembersInjector;
import net.zalrenia.scanner.mvp.presenter.ZebraScannerPresenter;
import net.zalrenia.scanner.network.ApiDescription;
import net.zalrenia.scanner.network.FbApiDescription;
import net.zalrenia.scanner.processor.ScanNotifyProcessor;
import net.zalrenia.scanner.processor.ScannerHandlerDelegate;
import net.zalrenia.scanner.processor.ScannerProcessor;
import net.zalrenia.scanner.processor.TicketSynchronizer;
import net.zalrenia.scanner.processor.TicketSynchronizer_Factory;
import net.zalrenia.scanner.processor.TimestampFormatter;
import net.zalrenia.scanner.receiver.NetworkChangeReceiver;
import net.zalrenia.scanner.ui.delegate.ScanUiDelegate;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * App-wide object graph. Providers wrapped in DoubleCheck give one instance for the life of this
 * component. Context, FirebaseDatabase and ScannerHandlerDelegate are built anew on each request.
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<FirebaseDatabase> provideFirebaseDatabase$app_prodReleaseProvider;

  private Provider<FirebaseReferenceFactory> provideFirebaseReferenceFactoryProvider;

  private Provider<CheckInStorageInteractor> provideCheckInStorageProvider;

  private Provider<App> appProvider;

  private Provider<Context> provideContextProvider;

  private Provider<ScannerInfo> provideScannerInfoProvider;

  private Provider<TimestampFormatter> provideTimestampFormatterProvider;

  private Provider<Gson> provideGson$app_prodReleaseProvider;

  private Provider<OkHttpClient> provideOkHttpClient$app_prodReleaseProvider;

  private Provider<Retrofit> provideRetrofit$app_prodReleaseProvider;

  private Provider<ApiDescription> provideApiDescription$app_prodReleaseProvider;

  private Provider<SqlLiteHelper> provideDbHelperProvider;

  private Provider<NetworkChangeReceiver> provideNetworkChangeReceiver$app_prodReleaseProvider;

  /**
   * No cache of its own, so each get() builds a new DatabaseInteractorImpl. It is read only
   * through bindsDbInteractorProvider, which keeps the first one.
   */
  private Provider<DatabaseInteractorImpl> databaseInteractorImplProvider;

  /**
   * The shared DatabaseInteractor given to presenters, to ApiInteractorImpl and to
   * TicketSynchronizer.
   */
  private Provider<DatabaseInteractor> bindsDbInteractorProvider;

  private Provider<ApiInteractorImpl> apiInteractorImplProvider;

  /**
   * The shared ApiInteractor, built once from apiInteractorImplProvider and then reused by
   * presenters, the synchronizer and each ScannerHandlerDelegate.
   */
  private Provider<ApiInteractor> bindsApiInteractorProvider;

  private Provider<FbApiDescription> provideFbDescription$app_prodReleaseProvider;

  private Provider<Retrofit> provideFbRetrofit$app_prodReleaseProvider;

  private Provider<ScannerProcessor> provideScannerProcessorProvider;

  private Provider<ScanNotifyProcessor> provideProcessorProvider;

  private Provider<TicketSynchronizer> ticketSynchronizerProvider;

  /**
   * The App passed to Factory.create. It is injected directly into both scanner presenters and is
   * given to the module whenever a Context is needed.
   */
  private final App app;

  /**
   * Kept after initialize() because getContext() calls the module again on every request.
   */
  private final AppModule appModule;

  /**
   * The fields are assigned before initialize() runs, so getContext() can read them once any
   * inject method or provider asks for a Context.
   */
  private DaggerAppComponent(AppModule appModuleParam, NetworkModule networkModuleParam, App appParam) {
    this.app = appParam;
    this.appModule = appModuleParam;
    initialize(appModuleParam, networkModuleParam, appParam);
  }

  /**
   * Each returned Factory builds a separate component on each create() call, with its own modules
   * and its own cached instances.
   */
  public static AppComponent.Factory factory() {
    return new Factory();
  }

  /**
   * Has no cache: it asks the module for a Context on every call, passing the stored App.
   */
  private Context getContext() {
    return AppModule_ProvideContextFactory.provideContext(appModule, app);
  }

  /**
   * The one synchronizer of this component, so every presenter sees the same sync state.
   */
  private TicketSynchronizer getTicketSynchronizer() {
    return ticketSynchronizerProvider.get();
  }

  /**
   * Builds a new delegate per call around shared dependencies.
   */
  private ScannerHandlerDelegate getScannerHandlerDelegate() {
    // Five arguments come from cached providers and the Context comes from getContext(). The
    // delegate itself is not cached, so TicketDetailPresenter and both scanner presenters each get
    // their own.
    return new ScannerHandlerDelegate(getContext(), provideScannerProcessorProvider.get(), bindsApiInteractorProvider.get(), provideCheckInStorageProvider.get(), bindsDbInteractorProvider.get(), provideTimestampFormatterProvider.get());
  }

  /**
   * Order matters. Each create() captures the provider fields as they stand at that moment, so a
   * field read before it is assigned would be captured as null and fail on first get(). For
   * example, the OkHttpClient needs the ScannerInfo provider, and ApiInteractorImpl needs the shared
   * DatabaseInteractor provider.
   */
  private void initialize(final AppModule appModuleParam, final NetworkModule networkModuleParam,
      final App appParam) {
    // Not cached. The Firebase reference factory and the Firebase Retrofit each ask
    // the module for their own database, once each because both are wrapped in DoubleCheck.
    this.provideFirebaseDatabase$app_prodReleaseProvider = NetworkModule_ProvideFirebaseDatabase$app_prodReleaseFactory.create(networkModuleParam);
    // DoubleCheck here means the database provider is asked only once, on the first get() of the
    // reference factory.
    this.provideFirebaseReferenceFactoryProvider = DoubleCheck.provider(AppModule_ProvideFirebaseReferenceFactoryFactory.create(appModuleParam, provideFirebaseDatabase$app_prodReleaseProvider));
    // Wraps the App given to create(). The check in Factory.create() keeps it non-null.
    this.appProvider = InstanceFactory.create(appParam);
    // Left without a cache, so every factory that needs a Context asks the module again with the
    // App.
    this.provideContextProvider = AppModule_ProvideContextFactory.create(appModuleParam, appProvider);
    // Check-in storage, ScannerInfo and the formatter are assigned here, ahead of the network,
    // interactor and synchronizer providers that capture them below.
    this.provideCheckInStorageProvider = DoubleCheck.provider(AppModule_ProvideCheckInStorageFactory.create(appModuleParam, provideContextProvider));
    this.provideScannerInfoProvider = DoubleCheck.provider(AppModule_ProvideScannerInfoFactory.create(appModuleParam, provideContextProvider));
    this.provideTimestampFormatterProvider = DoubleCheck.provider(AppModule_ProvideTimestampFormatterFactory.create(appModuleParam));
    this.provideOkHttpClient$app_prodReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClient$app_prodReleaseFactory.create(networkModuleParam, provideScannerInfoProvider));
    this.provideGson$app_prodReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideGson$app_prodReleaseFactory.create(networkModuleParam));
    // Captures the client and Gson providers from the two lines above. Gson is also reused later
    // by TicketSynchronizer.
    this.provideRetrofit$app_prodReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideRetrofit$app_prodReleaseFactory.create(networkModuleParam, provideOkHttpClient$app_prodReleaseProvider, provideGson$app_prodReleaseProvider));
    // The ApiDescription built on this Retrofit goes straight to PdfPresenter and into
    // ApiInteractorImpl.
    this.provideApiDescription$app_prodReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideApiDescription$app_prodReleaseFactory.create(networkModuleParam, provideRetrofit$app_prodReleaseProvider));
    this.provideDbHelperProvider = DoubleCheck.provider(AppModule_ProvideDbHelperFactory.create(appModuleParam, provideContextProvider));
    // Reuses the cached OkHttpClient, so the network receiver and the API Retrofit share one
    // client.
    this.provideNetworkChangeReceiver$app_prodReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideNetworkChangeReceiver$app_prodReleaseFactory.create(networkModuleParam, provideOkHttpClient$app_prodReleaseProvider));
    // Captures the db helper, network receiver and check-in storage providers, all of which are
    // assigned above.
    this.databaseInteractorImplProvider = DatabaseInteractorImpl_Factory.create(provideDbHelperProvider, provideNetworkChangeReceiver$app_prodReleaseProvider, provideCheckInStorageProvider);
    // The raw cast lets the implementation provider stand for the DatabaseInteractor binding, and
    // DoubleCheck makes that instance shared.
    this.bindsDbInteractorProvider = DoubleCheck.provider((Provider) databaseInteractorImplProvider);
    // Must follow bindsDbInteractorProvider, because ApiInteractorImpl takes the shared DatabaseInteractor provider.
    this.apiInteractorImplProvider = ApiInteractorImpl_Factory.create(provideFirebaseReferenceFactoryProvider, provideCheckInStorageProvider, provideScannerInfoProvider, provideTimestampFormatterProvider, provideApiDescription$app_prodReleaseProvider, bindsDbInteractorProvider);
    // Same pattern as the database binding: one ApiInteractorImpl serves as the component's
    // ApiInteractor.
    this.bindsApiInteractorProvider = DoubleCheck.provider((Provider) apiInteractorImplProvider);
    this.provideFbRetrofit$app_prodReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideFbRetrofit$app_prodReleaseFactory.create(networkModuleParam, provideFirebaseDatabase$app_prodReleaseProvider));
    // FbApiDescription is read only by the synchronizer on the next line.
    this.provideFbDescription$app_prodReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideFbDescription$app_prodReleaseFactory.create(networkModuleParam, provideFbRetrofit$app_prodReleaseProvider));
    // Comes after the two interactor bindings, the Firebase description and Gson, which are the
    // four providers it captures.
    this.ticketSynchronizerProvider = DoubleCheck.provider(TicketSynchronizer_Factory.create(bindsDbInteractorProvider, provideFbDescription$app_prodReleaseProvider, provideGson$app_prodReleaseProvider, bindsApiInteractorProvider));
    // Read only when getScannerHandlerDelegate or a scanner injector runs, so it can be assigned
    // after the synchronizer.
    this.provideScannerProcessorProvider = DoubleCheck.provider(AppModule_ProvideScannerProcessorFactory.create(appModuleParam));
    // SingleCheck keeps the first ScanNotifyProcessor but takes no lock, unlike the DoubleCheck
    // providers above.
    this.provideProcessorProvider = SingleCheck.provider(AppModule_ProvideProcessorFactory.create(appModuleParam, provideContextProvider));
  }

  @Override
  public FirebaseReferenceFactory firebaseRefFactory() {
    // The first call builds the shared factory, which triggers the module's single database
    // request for it.
    return provideFirebaseReferenceFactoryProvider.get();
  }

  @Override
  public void inject(MainPresenter mainPresenter) {
    injectMainPresenter(mainPresenter);
  }

  /**
   * Does nothing. The synchronizer built here receives its dependencies through the constructor.
   */
  @Override
  public void inject(TicketSynchronizer ticketSynchronizer) {

  }

  @Override
  public void inject(TicketListPresenter ticketListPresenter) {
    injectTicketListPresenter(ticketListPresenter);
  }

  @Override
  public void inject(SearchPresenter searchPresenter) {
    injectSearchPresenter(searchPresenter);
  }

  @Override
  public void inject(TicketDetailPresenter ticketDetailPresenter) {
    injectTicketDetailPresenter(ticketDetailPresenter);
  }

  @Override
  public void inject(SettingsPresenter presenter) {
    injectSettingsPresenter(presenter);
  }

  @Override
  public void inject(PdfPresenter presenter) {
    injectPdfPresenter(presenter);
  }

  @Override
  public void inject(CameraScannerPresenter cameraScannerPresenter) {
    injectCameraScannerPresenter(cameraScannerPresenter);
  }

  @Override
  public void inject(ScanUiDelegate scanUiDelegate) {

  }

  @Override
  public void inject(ZebraScannerPresenter zebraScannerPresenter) {
    injectZebraScannerPresenter(zebraScannerPresenter);
  }

  /**
   * DoubleCheck-backed values, the TicketSynchronizer among them, are the shared instances. The
   * Context is obtained fresh for this presenter.
   */
  private MainPresenter injectMainPresenter(MainPresenter instance) {
    // Order of these calls only affects when each cached provider first builds its value;
    // MainPresenter receives nine members.
    MainPresenter_MembersInjector.injectContext(instance, getContext());
    MainPresenter_MembersInjector.injectApi(instance, bindsApiInteractorProvider.get());
    MainPresenter_MembersInjector.injectDb(instance, bindsDbInteractorProvider.get());
    MainPresenter_MembersInjector.injectCheckInStorageInteractor(instance, provideCheckInStorageProvider.get());
    MainPresenter_MembersInjector.injectTicketSynchronizer(instance, getTicketSynchronizer());
    MainPresenter_MembersInjector.injectScannerInfo(instance, provideScannerInfoProvider.get());
    // The same NetworkChangeReceiver goes to MainPresenter and to both scanner presenters.
    MainPresenter_MembersInjector.injectNetworkReceiver(instance, provideNetworkChangeReceiver$app_prodReleaseProvider.get());
    MainPresenter_MembersInjector.injectTimestampFormatter(instance, provideTimestampFormatterProvider.get());
    MainPresenter_MembersInjector.injectRefFactory(instance, provideFirebaseReferenceFactoryProvider.get());
    return instance;
  }

  /**
   * Three shared members: the database interactor, the synchronizer and check-in storage. It gets
   * no Context and no API interactor.
   */
  private TicketListPresenter injectTicketListPresenter(TicketListPresenter instance) {
    TicketListPresenter_MembersInjector.injectDatabaseInteractor(instance, bindsDbInteractorProvider.get());
    TicketListPresenter_MembersInjector.injectTicketSynchronizer(instance, getTicketSynchronizer());
    TicketListPresenter_MembersInjector.injectCheckInStorage(instance, provideCheckInStorageProvider.get());
    return instance;
  }

  /**
   * Only the database interactor and check-in storage; no synchronizer is given to this presenter.
   */
  private SearchPresenter injectSearchPresenter(SearchPresenter instance) {
    SearchPresenter_MembersInjector.injectDatabaseInteractor(instance, bindsDbInteractorProvider.get());
    SearchPresenter_MembersInjector.injectCheckInStorage(instance, provideCheckInStorageProvider.get());
    return instance;
  }

  /**
   * The only presenter outside the scanners that receives a ScannerHandlerDelegate, built new for
   * this call.
   */
  private TicketDetailPresenter injectTicketDetailPresenter(TicketDetailPresenter instance) {
    TicketDetailPresenter_MembersInjector.injectDb(instance, bindsDbInteractorProvider.get());
    TicketDetailPresenter_MembersInjector.injectApi(instance, bindsApiInteractorProvider.get());
    TicketDetailPresenter_MembersInjector.injectCheckInStorage(instance, provideCheckInStorageProvider.get());
    TicketDetailPresenter_MembersInjector.injectScannerHandlerDelegate(instance, getScannerHandlerDelegate());
    return instance;
  }

  /**
   * Scanner info, the API interactor and check-in storage, all shared instances.
   */
  private SettingsPresenter injectSettingsPresenter(SettingsPresenter instance) {
    SettingsPresenter_MembersInjector.injectScannerInfo(instance, provideScannerInfoProvider.get());
    SettingsPresenter_MembersInjector.injectApiInteractor(instance, bindsApiInteractorProvider.get());
    SettingsPresenter_MembersInjector.injectCheckInStorageInteractor(instance, provideCheckInStorageProvider.get());
    return instance;
  }

  /**
   * Gets the raw ApiDescription rather than the ApiInteractor, plus a Context fetched fresh.
   */
  private PdfPresenter injectPdfPresenter(PdfPresenter instance) {
    PdfPresenter_MembersInjector.injectApi(instance, provideApiDescription$app_prodReleaseProvider.get());
    PdfPresenter_MembersInjector.injectContext(instance, getContext());
    return instance;
  }

  /**
   * Twelve members set through ScannerPresenter_MembersInjector. The App comes straight from the
   * field, not from a provider.
   */
  private CameraScannerPresenter injectCameraScannerPresenter(CameraScannerPresenter instance) {
    ScannerPresenter_MembersInjector.injectApp(instance, app);
    ScannerPresenter_MembersInjector.injectApi(instance, bindsApiInteractorProvider.get());
    ScannerPresenter_MembersInjector.injectCheckInStorage(instance, provideCheckInStorageProvider.get());
    ScannerPresenter_MembersInjector.injectScannerProcessor(instance, provideScannerProcessorProvider.get());
    ScannerPresenter_MembersInjector.injectDb(instance, bindsDbInteractorProvider.get());
    ScannerPresenter_MembersInjector.injectTimestampFormatter(instance, provideTimestampFormatterProvider.get());
    // A new delegate for this presenter, whose inner dependencies are the shared ones.
    ScannerPresenter_MembersInjector.injectScannerHandlerDelegate(instance, getScannerHandlerDelegate());
    ScannerPresenter_MembersInjector.injectTicketSynchronizer(instance, getTicketSynchronizer());
    // Comes from SingleCheck, so both scanner presenters normally receive the same processor.
    ScannerPresenter_MembersInjector.injectScanNotifyProcessor(instance, provideProcessorProvider.get());
    ScannerPresenter_MembersInjector.injectScannerInfo(instance, provideScannerInfoProvider.get());
    ScannerPresenter_MembersInjector.injectNetworkChangeReceiver(instance, provideNetworkChangeReceiver$app_prodReleaseProvider.get());
    ScannerPresenter_MembersInjector.injectContext(instance, getContext());
    return instance;
  }

  /**
   * Makes the same twelve injections as the camera presenter, so both scanner kinds share every
   * cached dependency and differ only in their own ScannerHandlerDelegate and fresh Context.
   */
  private ZebraScannerPresenter injectZebraScannerPresenter(ZebraScannerPresenter instance) {
    ScannerPresenter_MembersInjector.injectApp(instance, app);
    ScannerPresenter_MembersInjector.injectApi(instance, bindsApiInteractorProvider.get());
    ScannerPresenter_MembersInjector.injectCheckInStorage(instance, provideCheckInStorageProvider.get());
    ScannerPresenter_MembersInjector.injectScannerProcessor(instance, provideScannerProcessorProvider.get());
    ScannerPresenter_MembersInjector.injectDb(instance, bindsDbInteractorProvider.get());
    ScannerPresenter_MembersInjector.injectTimestampFormatter(instance, provideTimestampFormatterProvider.get());
    ScannerPresenter_MembersInjector.injectScannerHandlerDelegate(instance, getScannerHandlerDelegate());
    ScannerPresenter_MembersInjector.injectTicketSynchronizer(instance, getTicketSynchronizer());
    ScannerPresenter_MembersInjector.injectScanNotifyProcessor(instance, provideProcessorProvider.get());
    ScannerPresenter_MembersInjector.injectScannerInfo(instance, provideScannerInfoProvider.get());
    ScannerPresenter_MembersInjector.injectNetworkChangeReceiver(instance, provideNetworkChangeReceiver$app_prodReleaseProvider.get());
    ScannerPresenter_MembersInjector.injectContext(instance, getContext());
    return instance;
  }

  /**
   * The only way to obtain the component, through factory().
   */
  private static final class Factory implements AppComponent.Factory {
    @Override
    public AppComponent create(App app) {
      // Throws a NullPointerException on a null App before any module is made, so the app field
      // and appProvider never hold null.
      Preconditions.checkNotNull(app);
      // New modules for every component, so two create() calls share no instances.
      return new DaggerAppComponent(new AppModule(), new NetworkModule(), app);
    }
  }
}
