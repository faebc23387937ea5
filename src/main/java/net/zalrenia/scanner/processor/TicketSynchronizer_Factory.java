/*
 * Supplies TicketSynchronizer objects for Dagger from four providers: database interactor,
 * FbApiDescription, Gson and ApiInteractor. Each get() call pulls a value from every provider and
 * builds a new synchronizer, caching nothing between calls. create() wraps providers into a
 * factory, and newInstance() builds directly from values already at hand.
 */
package net.zalrenia.scanner.processor;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalrenia.scanner.interactor.ApiInteractor;
import net.zalrenia.scanner.interactor.DatabaseInteractor;
import net.zalrenia.scanner.network.FbApiDescription;

public final class TicketSynchronizer_Factory implements Factory<TicketSynchronizer> {
  private final Provider<DatabaseInteractor> dbProvider;

  private final Provider<FbApiDescription> apiProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<ApiInteractor> apiInteractorProvider;

  public TicketSynchronizer_Factory(
      Provider<DatabaseInteractor> dbProvider,
      Provider<FbApiDescription> apiProvider,
      Provider<Gson> gsonProvider,
      Provider<ApiInteractor> apiInteractorProvider) {  
    this.dbProvider = dbProvider;
    this.apiProvider = apiProvider;
    this.gsonProvider = gsonProvider;
    this.apiInteractorProvider = apiInteractorProvider;
  }

  @Override
  public TicketSynchronizer get() {  
    // Providers are called in constructor order, database first and ApiInteractor last, with a new
    // instance on every call.
    return new TicketSynchronizer(dbProvider.get(), apiProvider.get(), gsonProvider.get(), apiInteractorProvider.get());
  }

  public static TicketSynchronizer_Factory create(
      Provider<DatabaseInteractor> dbProvider,
      Provider<FbApiDescription> apiProvider,
      Provider<Gson> gsonProvider,
      Provider<ApiInteractor> apiInteractorProvider) {  
    return new TicketSynchronizer_Factory(dbProvider, apiProvider, gsonProvider, apiInteractorProvider);
  }

  /**
   * Takes resolved dependencies, so no provider is consulted.
   */
  public static TicketSynchronizer newInstance(
      DatabaseInteractor db,
      FbApiDescription api,
      Gson gson,
      ApiInteractor apiInteractor) {  
    return new TicketSynchronizer(db, api, gson, apiInteractor);
  }
}
