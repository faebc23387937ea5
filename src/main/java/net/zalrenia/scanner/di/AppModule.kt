/*
 * Supplies app-wide objects, most built from the application Context. Nearly all are @Singleton,
 * so one instance lasts as long as the component. ScanNotifyProcessor is @Reusable and may be
 * created again. The included Bindings interface maps the interactor interfaces to their
 * implementations, so consumers ask for the interface type.
 */
package net.zalrenia.scanner.di

import android.content.Context
import com.google.firebase.database.FirebaseDatabase
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.Reusable
import javax.inject.Singleton
import net.zalrenia.scanner.App
import net.zalrenia.scanner.db.SqlLiteHelper
import net.zalrenia.scanner.factory.FirebaseReferenceFactory
import net.zalrenia.scanner.interactor.ApiInteractor
import net.zalrenia.scanner.interactor.ApiInteractorImpl
import net.zalrenia.scanner.interactor.CheckInStorageInteractor
import net.zalrenia.scanner.interactor.DatabaseInteractor
import net.zalrenia.scanner.interactor.DatabaseInteractorImpl
import net.zalrenia.scanner.interactor.ScannerInfo
import net.zalrenia.scanner.processor.ScanNotifyProcessor
import net.zalrenia.scanner.processor.ScannerProcessor
import net.zalrenia.scanner.processor.TimestampFormatter

@Module(includes = arrayOf(AppModule.Bindings::class))
class AppModule {

    /**
     * Unscoped, but every caller receives the application context rather than a shorter-lived one,
     * so singletons holding it do not pin an activity.
     */
    @Provides
    fun provideContext(app: App): Context {
        return app.applicationContext
    }

    @Provides
    @Singleton
    fun provideScannerProcessor(): ScannerProcessor {
        return ScannerProcessor()
    }

    @Provides
    @Singleton
    fun provideCheckInStorage(context: Context): CheckInStorageInteractor {
        return CheckInStorageInteractor(context)
    }

    @Provides
    @Singleton
    fun provideFirebaseReferenceFactory(fbDb: FirebaseDatabase): FirebaseReferenceFactory {
        return FirebaseReferenceFactory(fbDb)
    }

    @Provides
    @Singleton
    fun provideScannerInfo(context: Context): ScannerInfo {
        return ScannerInfo(context)
    }

    @Provides
    @Singleton
    fun provideTimestampFormatter(): TimestampFormatter {
        return TimestampFormatter()
    }

    @Provides
    @Singleton
    fun provideDbHelper(context: Context): SqlLiteHelper {
        return SqlLiteHelper(context)
    }

    @Provides
    @Reusable
    fun provideProcessor(context: Context): ScanNotifyProcessor {
        return ScanNotifyProcessor(context)
    }

    @dagger.Module
    interface Bindings {
        /**
         * The scope on the binding means every ApiInteractor request receives the same
         * ApiInteractorImpl.
         */
        @Binds
        @Singleton
        fun bindsApiInteractor(apiInteractorImpl: ApiInteractorImpl): ApiInteractor

        @Binds
        @Singleton
        fun bindsDbInteractor(dbInteractor: DatabaseInteractorImpl): DatabaseInteractor
    }
}
