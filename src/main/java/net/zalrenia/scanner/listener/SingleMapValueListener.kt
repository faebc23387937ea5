/*
 * Publishes one snapshot to the subject, read as a string-keyed map through the subclass's type
 * token, and then completes the subject. A cancellation errors the subject instead, so each
 * subject carries a single result.
 */
package net.zalrenia.scanner.listener

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener

import rx.subjects.PublishSubject

abstract class SingleMapValueListener<T>(private val subject: PublishSubject<Map<String, T>>) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        subject.onNext(dataSnapshot.getValue(dataClass))
        subject.onCompleted()
    }

    override fun onCancelled(databaseError: DatabaseError) {
        subject.onError(databaseError.toException())
        subject.onCompleted()
    }
    
    /**
     * Each subclass returns an anonymous GenericTypeIndicator so that the generic map type is kept
     * at runtime for getValue.
     */
    abstract val dataClass: GenericTypeIndicator<MutableMap<String, T>>
}
