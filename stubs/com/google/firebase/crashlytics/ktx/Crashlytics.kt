// Stand-in for firebase-crashlytics-ktx (not served here): Firebase.crashlytics and setCustomKeys { key(..) }.
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()

fun FirebaseCrashlytics.setCustomKeys(init: KeyValueBuilder.() -> Unit) {
    KeyValueBuilder(this).init()
}

class KeyValueBuilder(private val crashlytics: FirebaseCrashlytics) {
    /**
     * Only String; the library also accepts booleans and numbers.
     */
    fun key(key: String, value: String) = crashlytics.setCustomKey(key, value)
}
