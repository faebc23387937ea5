/*
 * Gives SingleMapValueListener a type token for a string-keyed map of Discount values, so that one
 * snapshot is read as that map.
 */
package net.zalrenia.scanner.listener

import com.google.firebase.database.GenericTypeIndicator

import net.zalrenia.scanner.domain.Discount

import rx.subjects.PublishSubject

class DiscountSingleValueListener(subject: PublishSubject<Map<String, Discount>>) : SingleMapValueListener<Discount>(subject) {
    override val dataClass: GenericTypeIndicator<MutableMap<String, Discount>>
        get() =  object : GenericTypeIndicator<MutableMap<String, Discount>>() {}
}
