/*
 * Hands the graph the SqlLiteHelper that AppModule builds from a Context. get() pulls the Context
 * from its provider on every call and routes it through the static provideDbHelper.
 */
package net.zalrenia.scanner.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.zalrenia.scanner.db.SqlLiteHelper;

public final class AppModule_ProvideDbHelperFactory implements Factory<SqlLiteHelper> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideDbHelperFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SqlLiteHelper get() {
    return provideDbHelper(module, contextProvider.get());
  }

  public static AppModule_ProvideDbHelperFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideDbHelperFactory(module, contextProvider);
  }

  public static SqlLiteHelper provideDbHelper(AppModule module, Context context) {
    // A module that returns null fails here with a NullPointerException. DaggerAppComponent wraps
    // this factory in DoubleCheck, so the helper is built only once per component.
    return Preconditions.checkNotNull(module.provideDbHelper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
