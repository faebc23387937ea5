/*
 * Injects two fields into a PdfPresenter. injectMembers pulls an ApiDescription and a Context from
 * the stored providers and writes them through the static setters, api first and then context.
 */
package net.zalrenia.scanner.mvp.presenter;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.zalrenia.scanner.network.ApiDescription;

public final class PdfPresenter_MembersInjector implements MembersInjector<PdfPresenter> {
  private final Provider<ApiDescription> apiProvider;

  private final Provider<Context> contextProvider;

  public PdfPresenter_MembersInjector(
      Provider<ApiDescription> apiProvider,
      Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<PdfPresenter> create(
      Provider<ApiDescription> apiProvider,
      Provider<Context> contextProvider) {
    return new PdfPresenter_MembersInjector(apiProvider, contextProvider);
  }

  @Override
  public void injectMembers(PdfPresenter instance) {
    // If the ApiDescription provider throws, context is never assigned, because its provider has
    // not been called yet.
    injectApi(instance, apiProvider.get());
    injectContext(instance, contextProvider.get());
  }

  public static void injectApi(PdfPresenter instance, ApiDescription api) {
    // The field named api receives an ApiDescription.
    instance.api = api;
  }

  public static void injectContext(PdfPresenter instance, Context context) {
    instance.context = context;
  }
}
