/*
 * Application class that, at process start, sets up fonts, Firebase offline persistence,
 * dependency injection, translations, crash reporting and the general notification channel. It
 * also tracks whether any activity is in the foreground. It registers itself for activity
 * lifecycle callbacks, and start and stop events move a counter that drives appIsActive. The
 * companion object exposes the single instance and its component, and both can be read only after
 * onCreate has run.
 */
package net.zalrenia.scanner

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

import co.lokalise.android.sdk.LokaliseSDK

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase

import net.zalrenia.scanner.di.AppComponent
import net.zalrenia.scanner.di.DaggerAppComponent
import net.zalrenia.scanner.helper.NotificationHelper

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class App : MultiDexApplication(), Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities started minus stopped, so it stays above zero while at least one is
     * visible.
     */
    private var activityReferences = 0

    var appIsActive: Boolean = false
        /**
         * Every requested change is logged, but the field is written only when the new value
         * differs.
         */
        private set(active) {
            Log.d("App", "App is changing state from $field to  $active")
            if (field xor active) {
                field = active
            }
        }

    var appIsConnectedToFirebase: Boolean = false
        set(connected) {
            Log.d("App", "appIsConnectedToFirebase from $field to  $connected")
            field = connected
        }

    private lateinit var appComponent: AppComponent

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so anything that onCreate triggers can already reach App.instance.
        instance = this

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        CalligraphyConfig.initDefault(
            CalligraphyConfig
                .Builder()
                .setDefaultFontPath(getString(R.string.font_regular))
                .setFontAttrId(R.attr.fontPath)
                .build()
        )

        // Persistence settings must be applied before any other use of this database instance, and
        // the cache here is 10 MiB.
        FirebaseDatabase.getInstance().setPersistenceCacheSizeBytes((10 * 1024 * 1024).toLong())
        FirebaseDatabase.getInstance().setPersistenceEnabled(true)


        // Built before any reader of the companion's appComponent, which would otherwise fail on
        // the uninitialized lateinit.
        appComponent = DaggerAppComponent.factory().create(this)
        registerActivityLifecycleCallbacks(this)
        appIsActive = true

        LokaliseSDK.init("YOUR_LOKALISE_SDK_TOKEN", "YOUR_LOKALISE_PROJECT_ID", this)
        LokaliseSDK.setPreRelease(BuildConfig.BUILD_TYPE == "beta")
        LokaliseSDK.updateTranslations()

        // An uncaught exception is logged and recorded, then handed on to the previous handler,
        // which ends the process.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            Log.e("GoOutApp", "Throwable on thread " + t.name, e)
            FirebaseCrashlytics.getInstance().recordException(e)
            previousHandler?.uncaughtException(t, e)
        }

        NotificationHelper.createChannel(
            this,
            GENERAL_NOTIFICATION_CHANNEL,
            R.string.notification_channel_name,
            R.string.notification_channel_description
        )
    }

    override fun onActivityStarted(activity: Activity) {
        val isChangingConfigurations = activity.isChangingConfigurations
        if (++activityReferences >= 1 && !isChangingConfigurations) {
            appIsActive = true
        }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        val isChangingConfigurations = activity.isChangingConfigurations
        // Two started activities give a count of 2, and stopping one leaves 1, so the app stays
        // active. Stopping the second gives 0 and marks the app inactive, unless the stop comes
        // from a configuration change.
        if (--activityReferences < 1 && !isChangingConfigurations) {
            appIsActive = false
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        /**
         * Set only in onCreate, so reading it earlier throws.
         */
        lateinit var instance: App
            private set

        const val ENVIRONMENT_PROD = "zalrenia.net"
        const val ENVIRONMENT_DEV = "dev.zalrenia.net"

        const val NOTIFICATION_ID_OFFLINE = 1

        /**
         * Mutable at runtime and starts as the production host.
         */
        var scannerEnvironment = ENVIRONMENT_PROD

        const val GENERAL_NOTIFICATION_CHANNEL = "notification_general"

        val appComponent: AppComponent get() = instance.appComponent

        /**
         * Exact, case-sensitive match on the device manufacturer string.
         */
        fun isZebraPhone(): Boolean {
            return Build.MANUFACTURER == "Zebra Technologies"
        }
    }
}
