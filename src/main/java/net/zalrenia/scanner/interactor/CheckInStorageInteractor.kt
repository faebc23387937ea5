/*
 * Stores the chosen check-in ids and scanner flags in a private SharedPreferences file, and emits
 * each change of ids through a BehaviorSubject. Every getter reads the preferences directly; only
 * id writes emit, while isDev also updates the app-wide environment.
 */
package net.zalrenia.scanner.interactor

import android.content.Context
import android.content.SharedPreferences
import net.zalrenia.scanner.App
import rx.subjects.BehaviorSubject

class CheckInStorageInteractor(context: Context) {

    private val sp: SharedPreferences

    /**
     * Seeded in init, so new subscribers get the stored selection at once.
     */
    val currentId: BehaviorSubject<CurrentCheckIn>

    val currentCheckInWithAdditionals get() = CurrentCheckIn(currentCheckInId, additionalCheckInIds?.toList())

    /**
     * sp must be assigned first, because setEnvironment and the seed both read it through property
     * getters.
     */
    init {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        setEnvironment()
        currentId = BehaviorSubject.create(CurrentCheckIn(currentCheckInId, additionalCheckInIds?.toList()))
    }

    /**
     * Defaults to an empty string, which isNotEmpty and allData treat as no selection.
     */
    var currentCheckInId: String
        get() = sp.getString(SP_CHECK_IN, "")!!
        set(currentCheckInId) {
            internalCheckInSave(currentCheckInId)
            notifySubject()
        }

    /**
     * Writing null removes the key, so the getter then returns an empty set, not null.
     */
    var additionalCheckInIds: Set<String>?
        get() = sp.getStringSet(SP_ADDITIONAL_CHECK_IN, emptySet())
        set(value) {
            internalAdditionalCheckIns(value)
            notifySubject()
        }

    var lastUpdate: String?
        get() = sp.getString(SP_LAST_CHECK_IN, null)
        set(timestamp) {
            sp.edit().putString(SP_LAST_CHECK_IN, timestamp).apply()
        }

    var unlimitedCheckIn: Boolean
        get() = sp.getBoolean(SP_UNLIMITED, false)
        set(value) {
            sp.edit().putBoolean(SP_UNLIMITED, value).apply()
        }

    var isDev: Boolean
        get() = sp.getBoolean(SP_IS_DEV, false)
        set(value) {
            sp.edit().putBoolean(SP_IS_DEV, value).apply()
            setEnvironment()
        }

    fun resetLastUpdate() {
        sp.edit().remove(SP_LAST_CHECK_IN).apply()
    }

    /**
     * Writes both ids before one emission; setting each property in turn would emit twice, first
     * with stale additionals.
     */
    fun setupNewCheckIn(main: String, additional: Set<String>?) {
        internalCheckInSave(main)
        internalAdditionalCheckIns(additional)
        notifySubject()
    }

    private fun internalCheckInSave(currentCheckInId: String) {
        sp.edit().putString(SP_CHECK_IN, currentCheckInId).apply()
    }

    private fun internalAdditionalCheckIns(value: Set<String>?) {
        sp.edit().putStringSet(SP_ADDITIONAL_CHECK_IN, value).apply()
    }

    /**
     * apply() updates the in-memory values at once, so this snapshot already holds the write.
     */
    private fun notifySubject() = currentId.onNext(currentCheckInWithAdditionals)

    private fun setEnvironment() {
        when (isDev) {
            true -> App.scannerEnvironment = App.ENVIRONMENT_DEV
            false -> App.scannerEnvironment = App.ENVIRONMENT_PROD
        }
    }

    companion object {
        private const val SP_NAME = "checkIn"

        private const val SP_CHECK_IN = "check_in_id"
        private const val SP_LAST_CHECK_IN = "last_check_in_id"
        private const val SP_ADDITIONAL_CHECK_IN = "additional_check_in"
        private const val SP_UNLIMITED = "unlimited"
        private const val SP_IS_DEV = "isDev"
    }
}
