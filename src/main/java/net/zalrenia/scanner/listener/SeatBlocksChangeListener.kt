/*
 * Turns each snapshot of a string-keyed map of seat blocks into a list of its values and pushes
 * that list to a hot subject. A cancellation ends the subject with an error.
 */
package net.zalrenia.scanner.listener

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener

import net.zalrenia.scanner.domain.SeatBlock

import rx.subjects.PublishSubject

class SeatBlocksChangeListener : ValueEventListener {

    /**
     * This is a var, so a caller can swap the subject, and later callbacks publish to whichever
     * subject is current.
     */
    var subject: PublishSubject<List<SeatBlock>> = PublishSubject.create()

    override fun onCancelled(error: DatabaseError) {
        subject.onError(error.toException())
    }

    override fun onDataChange(data: DataSnapshot) {
        val map = data.getValue(object : GenericTypeIndicator<Map<String, SeatBlock>>() {})
        // Nothing is emitted when the location is empty.
        map?.let {
            val seatBlocks = ArrayList<SeatBlock>(map.size)
            for (mapItem in map.entries) {
                seatBlocks.add(mapItem.value)
            }
            subject.onNext(seatBlocks)
        }
    }
}
