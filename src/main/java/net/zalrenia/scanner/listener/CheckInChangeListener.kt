/*
 * Reads each check-in snapshot and removes from its time slots any slot that points back to the
 * check-in itself, marking the check-in as a time slot when such a slot exists. The result goes to
 * the subclass through onData, and a cancellation goes to onError.
 */
package net.zalrenia.scanner.listener

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import net.zalrenia.scanner.domain.CheckIn
import net.zalrenia.scanner.domain.TimeSlot

abstract class CheckInChangeListener : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // Null when the location holds no data, and that null still reaches onData.
        val checkIn = dataSnapshot.getValue(CheckIn::class.java)
        // A slot belonging to this check-in marks it as a time slot and is dropped from the list
        checkIn?.timeSlots?.let {
            if (it.isNotEmpty()) {
                checkIn.timeSlots?.firstOrNull { slot ->
                    slot.checkInId == checkIn.id
                }?.let {
                    checkIn.isTimeslot = true
                }
                // Example: a check-in with id "A" and slots for "A" and "B" ends with isTimeslot
                // true and keeps only the "B" slot.
                checkIn.timeSlots = checkIn.timeSlots?.filter {
                    slot -> slot.checkInId != checkIn.id
                }
            }
        }

        onData(checkIn)
    }

    abstract fun onData(checkIn: CheckIn?)

    override fun onCancelled(databaseError: DatabaseError) {
        onError(databaseError)
    }

    abstract fun onError(databaseError: DatabaseError)

}
