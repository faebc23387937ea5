/*
 * Gives SingleMapValueListener a type token for a string-keyed map of Deal values, so that one
 * snapshot is read as that map.
 */
package net.zalrenia.scanner.listener

import com.google.firebase.database.GenericTypeIndicator

import net.zalrenia.scanner.domain.Deal

import rx.subjects.PublishSubject

class DealSingleValueListener(subject: PublishSubject<Map<String, Deal>>) : SingleMapValueListener<Deal>(subject) {
    override val dataClass: GenericTypeIndicator<MutableMap<String, Deal>>
        get() =  object : GenericTypeIndicator<MutableMap<String, Deal>>() {}
}
