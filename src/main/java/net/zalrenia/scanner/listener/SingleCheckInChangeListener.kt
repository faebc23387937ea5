/*
 * Completes a Single with the first non-null check-in read at a reference, or fails it when the
 * read is cancelled. Call attach before any callback arrives, because it sets the emitter, and
 * call detach to stop listening.
 */
package net.zalrenia.scanner.listener

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

import net.zalrenia.scanner.domain.CheckIn

import rx.SingleEmitter

class SingleCheckInChangeListener : CheckInChangeListener() {

    private lateinit var emitter: SingleEmitter<CheckIn>

    override fun onData(checkIn: CheckIn?) {
        // A null check-in leaves the Single pending until a later snapshot arrives.
        checkIn?.let {
            emitter.onSuccess(checkIn)
        }
    }

    override fun onError(databaseError: DatabaseError) {
        emitter.onError(databaseError.toException())
    }

    fun attach(reference: DatabaseReference, emitter: SingleEmitter<CheckIn>) {
        this.emitter = emitter
        reference.addValueEventListener(this)
    }

    fun detach(reference: DatabaseReference) {
        reference.removeEventListener(this)
    }

}
