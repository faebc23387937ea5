/*
 * Hands out database references where each path is the environment prefix, then an area name, then
 * an id. The prefix is worked out again on every call from App.scannerEnvironment and prodPrefix,
 * so a reference reflects the state at the moment it is built. prodPrefix starts empty and becomes
 * "prod-" only when the one-time asynchronous read started in init finds a prod-checkIn node.
 * Until then, or if that read is cancelled, production references use the unprefixed path. Turning
 * on DEBUG logs every returned reference under TAG.
 */
package net.zalrenia.scanner.factory

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.OnDisconnect
import com.google.firebase.database.ValueEventListener
import javax.inject.Inject
import net.zalrenia.scanner.App

/**
 * Builds database references under an environment prefix: "dev-" unless App.scannerEnvironment is
 * "zalrenia.net", where the prefix is settled by the check in init.
 */
class FirebaseReferenceFactory @Inject constructor(private val database: FirebaseDatabase) {
    /**
     * Public and mutable; when true, each method logs the reference it returns.
     */
    var DEBUG = false
    private var prodPrefix = ""
    /**
     * Example: in production after the init read found prod-checkIn, checkInIdReference("A1")
     * gives prod-checkIn/A1; in any other environment it gives dev-checkIn/A1.
     */
    private fun getEnvPrefix() = if (App.scannerEnvironment == App.ENVIRONMENT_PROD) prodPrefix else "dev-"

    fun checkInIdReference(id: String): DatabaseReference {
        val reference = database.reference
            .child("${getEnvPrefix()}checkIn")
            .child(id)
        if (DEBUG) Log.d(TAG, "checkInIdReference: $reference")
        return reference
    }

    fun ticketsReference(id: String): DatabaseReference {
        val reference = database.reference.child("${getEnvPrefix()}tickets").child(id)
        if (DEBUG) Log.d(TAG, "ticketsReference: $reference")
        return reference
    }

    fun dealsReference(id: String): DatabaseReference {
        val reference = database.reference.child("${getEnvPrefix()}deals").child(id)
        if (DEBUG) Log.d(TAG, "dealsReference: $reference")
        return reference
    }

    fun discountsReference(id: String): DatabaseReference {
        val reference = database.reference.child("${getEnvPrefix()}discounts").child(id)
        if (DEBUG) Log.d(TAG, "discountsReference: $reference")
        return reference
    }

    fun seatBlocksReference(id: String): DatabaseReference {
        val reference = database.reference.child("${getEnvPrefix()}seatBlocks").child(id)
        if (DEBUG) Log.d(TAG, "seatBlocksReference: $reference")
        return reference
    }

    fun activityReference(checkIn: String): DatabaseReference {
        val reference = database.reference.child("${getEnvPrefix()}activity").child(checkIn)
        if (DEBUG) Log.d(TAG, "activityReference: $reference")
        return reference
    }

    fun scannersCheckIn(scannerId: String): DatabaseReference {
        val reference = database.reference.child("${getEnvPrefix()}scanners").child(scannerId)
        if (DEBUG) Log.d(TAG, "scannersCheckIn: $reference")
        return reference
    }

    fun logReference(checkInId: String): DatabaseReference {
        val reference = database.reference.child("${getEnvPrefix()}log").child(checkInId)
        if (DEBUG) Log.d(TAG, "logReference: $reference")
        return reference
    }

    fun ticketActivityReference(checkIn: String): DatabaseReference {
        val reference = database.reference.child("${getEnvPrefix()}ticketActivity").child(checkIn)
        if (DEBUG) Log.d(TAG, "ticketActivityReference: $reference")
        return reference
    }

    fun connectionState(): DatabaseReference {
        // .info/connected is the client's own connection-status flag, so it takes no environment
        // prefix and is the same path in every environment.
        val reference = database.getReference(".info/connected")
        if (DEBUG) Log.d(TAG, "connectionState: $reference")
        return reference
    }

    fun scannerState(scannerId: String): DatabaseReference {
        // getReference with the prefixed name resolves from the root, just as
        // database.reference.child does in the other methods.
        val reference = database.getReference("${getEnvPrefix()}scannerState").child(scannerId)
        if (DEBUG) Log.d(TAG, "scannerState: $reference")
        return reference
    }

    /**
     * The server carries out writes queued on the returned OnDisconnect when this client loses its
     * connection, and they touch only the scanner's network child.
     */
    fun scannerStateNetworkOnDisconnect(scannerId: String): OnDisconnect {
        val onDisconnect = database.getReference("${getEnvPrefix()}scannerState").child(scannerId).child("network").onDisconnect()
        if (DEBUG) Log.d(TAG, "scannerState: $onDisconnect")
        return onDisconnect
    }

    companion object {
        const val TAG = "FBReferenceFactory"
    }

    init {
        // Runs once per factory instance; the callback arrives later, so it affects only calls
        // made after it fires.
        database.reference.child("prod-checkIn").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()) {
                    prodPrefix = "prod-"
                }
            }

            // A cancelled read is ignored, which leaves prodPrefix empty.
            override fun onCancelled(error: DatabaseError) {}
        })
    }
}
