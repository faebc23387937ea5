/*
 * Gives SingleMapValueListener a type token for a string-keyed map of SeatBlock values, so that
 * one snapshot is read as that map.
 */
package net.zalrenia.scanner.listener

import com.google.firebase.database.GenericTypeIndicator

import net.zalrenia.scanner.domain.SeatBlock

import rx.subjects.PublishSubject

class SeatBlockSingleValueListener(subject: PublishSubject<Map<String, SeatBlock>>): SingleMapValueListener<SeatBlock>(subject) {
    override val dataClass: GenericTypeIndicator<MutableMap<String, SeatBlock>>
        get() =  object : GenericTypeIndicator<MutableMap<String, SeatBlock>>() {}
}
