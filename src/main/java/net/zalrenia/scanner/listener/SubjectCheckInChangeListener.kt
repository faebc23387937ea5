/*
 * Pushes each non-null check-in to the subject and ends the subject with the converted exception
 * when the read is cancelled.
 */
package net.zalrenia.scanner.listener

import com.google.firebase.database.DatabaseError

import net.zalrenia.scanner.domain.CheckIn

import rx.subjects.PublishSubject

class SubjectCheckInChangeListener(var subject: PublishSubject<CheckIn>) : CheckInChangeListener() {

    override fun onData(checkIn: CheckIn?) {
        checkIn?.let {
            subject.onNext(checkIn)
        }
    }

    override fun onError(databaseError: DatabaseError) {
        subject.onError(databaseError.toException())
    }
}
