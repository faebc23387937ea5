/*
 * Turns each snapshot of a string-keyed map of discounts into a list of its values and pushes that
 * list to a hot subject. A cancellation ends the subject with an error.
 */
package net.zalrenia.scanner.listener

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener

import net.zalrenia.scanner.domain.Discount

import rx.subjects.PublishSubject

class DiscountsChangeListener : ValueEventListener {

    val subject: PublishSubject<List<Discount>> = PublishSubject.create()

    override fun onCancelled(error: DatabaseError) {
            subject.onError(error.toException())
    }

    override fun onDataChange(data: DataSnapshot) {
        val map = data.getValue(object : GenericTypeIndicator<Map<String, Discount>>() {})
        // Nothing is emitted when the location is empty, so subscribers only receive lists for
        // data that exists.
        map?.let {
            val discounts = ArrayList<Discount>(map.size)
            for (mapItem in map.entries) {
                discounts.add(mapItem.value)
            }
            this.subject.onNext(discounts)
        }
    }
}
