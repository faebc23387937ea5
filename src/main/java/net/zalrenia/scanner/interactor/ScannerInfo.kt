package net.zalrenia.scanner.interactor

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import net.zalrenia.scanner.domain.response.SettingsResponse

/**
 * Interactor to handle scanner information from shared prefs
 */
class ScannerInfo(private val context: Context) {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    val scannerVersion = 20220628

    /**
     * Save scanner settings obtained from the server
     */
    fun save(settings: SettingsResponse) {
        holder = settings.attributes?.holder
        type = settings.type
        // Throws if attributes or index is missing. By then holder and type are already stored, so
        // a failed save leaves partial data.
        index = settings.attributes?.index!!
        // Without a contact, ownership is reset to false and 0, so stale values from an earlier
        // save don't survive.
        if (settings.relationships?.contact == null) {
            isGoOutOwner = false
            goOutOwnership = 0
        } else {
            isGoOutOwner = true
            // Throws if the contact has no id, after index is already stored.
            goOutOwnership = settings.relationships?.contact?.id!!
        }
    }

    /**
     * @return current battery level in range 0-100
     */
    fun batteryLevel(): Int {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // A null receiver registers nothing. It returns the last sticky battery broadcast, or
        // null.
        val batteryStatus: Intent? = context.registerReceiver(null, ifilter)
        val level: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) ?: 0
        // The defaults apply when no broadcast is available: level 0 over scale 1 gives 0. This
        // also keeps the default scale from being zero.
        val scale: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, 1) ?: 1
        val batteryPct = level / scale.toFloat()
        // For example, level 45 over scale 50 gives 0.9, then 90. toInt truncates, so 0.899 gives
        // 89.
        return (batteryPct * 100).toInt()
    }

    /**
     * Get ID of scanner
     *
     * @return name of scanner
     */
    val scannerId: String?
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, the Android ID is used directly. Older versions try the telephony
            // id first and fall back to it when that is null.
            retrieveAndroidId()
        } else {
            val imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).imei
            } else {
                (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
            }
            imei ?: retrieveAndroidId()
        }

    fun postponeUpdate() {
        sharedPreferences.edit().putLong(SP_LAST_POSTPONE, System.currentTimeMillis()).apply()
    }

    var isUpdateAvailable: Boolean
        /**
         * Obtain information about available update
         *
         * @return is update available or not
         */
        get() {
            val updateAvailable = sharedPreferences.getBoolean(SP_IS_UPDATE, false)
            val lastPostpone = sharedPreferences.getLong(SP_LAST_POSTPONE, 0)
            val now = System.currentTimeMillis()
            // True only when the flag is set and more than 3,600,000 ms (one hour) have passed
            // since the last postpone. A postpone of 0 means none, so the check passes.
            return updateAvailable && now - lastPostpone > 1000 * 60 * 60
        }
        /**
         * Set information about new available update and cancel postpone
         * @param value true = is update available
         */
        set(value) {
            sharedPreferences.edit().putBoolean(SP_IS_UPDATE, value).apply()
            // Clearing the flag also clears the postpone. Setting it to true keeps any running
            // postpone.
            if (!value) {
                resetPostpone()
            }
        }

    /**
     * Is scanner owned by the operator?
     *
     * @return owned by the operator
     */
    var isGoOutOwner: Boolean
        get() = sharedPreferences.getBoolean(SP_OWNER_ID, false)
        set(value) = sharedPreferences.edit().putBoolean(SP_OWNER_ID, value).apply()

    /**
     * What is the owner of scanner
     *
     * @return owner contact ID or 0
     */
    var goOutOwnership: Int
        get() = sharedPreferences.getInt(SP_OWNERSHIP, 0)
        set(value) = sharedPreferences.edit().putInt(SP_OWNERSHIP, value).apply()

    /**
     * Get scanner locally unique index
     *
     * @return index
     */
    var index: Int
        get() = sharedPreferences.getInt(SP_INDEX, -1)
        set(value) = sharedPreferences.edit().putInt(SP_INDEX, value).apply()

    /**
     * Get scanner type
     */
    var type: String?
        get() = sharedPreferences.getString(SP_TYPE, null)
        set(value) = sharedPreferences.edit().putString(SP_TYPE, value).apply()

    /**
     * Get internal id
     */
    var internalId: String?
        get() = if (isGoOutOwner) {
            // For an owned scanner this is the index, or "-1" if none was saved, and the stored
            // value is ignored. The setter still writes SP_ID either way.
            index.toString()
        } else {
            sharedPreferences.getString(SP_ID, null)
        }
        set(value) = sharedPreferences.edit().putString(SP_ID, value).apply()

    /**
     * Holder of the hardware
     */
    var holder: String?
        get() = sharedPreferences.getString(SP_OWNER_NAME, null)
        set(value) = sharedPreferences.edit().putString(SP_OWNER_NAME, value).apply()

    /**
     * Obtain scanner note
     *
     * @return scanner note
     */
    var note: String?
        get() = sharedPreferences.getString(SP_NOTE, null)
        set(value) = sharedPreferences.edit().putString(SP_NOTE, value).apply()

    /**
     * Initial run flag, true until cleared
     */
    var isInitialRun: Boolean
        get() = sharedPreferences.getBoolean(SP_INITIAL_RUN, true)
        set(value) = sharedPreferences.edit().putBoolean(SP_INITIAL_RUN, value).apply()

    fun resetPostpone() {
        sharedPreferences.edit().putLong(SP_LAST_POSTPONE, 0).apply()
    }

    var isNotificationSound: Boolean
        /**
         * Gets/Sets an information about user's notification sound choice
         * @param notificationSoundEnabled is user's choice for the notification sound on/off
         */
        get() = sharedPreferences.getBoolean(SP_NOTIFICATION_SOUND, true)
        set(notificationSoundEnabled) {
            sharedPreferences
                .edit()
                .putBoolean(SP_NOTIFICATION_SOUND, notificationSoundEnabled)
                .apply()
        }

    /**
     * Suppresses the lint warning about reading a hardware identifier.
     */
    @SuppressLint("HardwareIds")
    private fun retrieveAndroidId(): String {
        val androidId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return androidId
    }

    companion object {
        private const val SP_NAME = "scanner_info"

        private const val SP_INDEX = "index"
        private const val SP_ID = "internal_id"
        private const val SP_OWNER_NAME = "owner_name"
        private const val SP_NOTE = "note"
        private const val SP_TYPE = "type"
        private const val SP_OWNER_ID = "isGoOutOwner"
        private const val SP_OWNERSHIP = "ownership"
        private const val SP_IS_UPDATE = "update_available"
        private const val SP_LAST_POSTPONE = "last_postpone"
        private const val SP_INITIAL_RUN = "initial_run"
        private const val SP_NOTIFICATION_SOUND = "notification_sound"
    }
}
