/*
 * Turns child events under a reference into TicketChange events on a hot subject. Each added,
 * changed or removed child is read as a Ticket, or as a legacy TicketOld when that read fails, and
 * is tagged with its change type. Added or changed tickets marked deleted are reported as
 * removals. Moves are ignored, and a cancellation errors the subject.
 */
package net.zalrenia.scanner.listener

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException

import net.zalrenia.scanner.firebaseRecoverKey
import net.zalrenia.scanner.domain.Ticket
import net.zalrenia.scanner.domain.TicketChange
import net.zalrenia.scanner.domain.TicketOld

import rx.subjects.PublishSubject

// Change types: 1 = added, 2 = removed, 3 = changed
class TicketChangeListener : ChildEventListener {

    val subject: PublishSubject<TicketChange> = PublishSubject.create()

    override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
        retrieveTicket(TicketChange.Type.ADDED, dataSnapshot)?.let {
            // This must run before onNext so that subscribers see the final type and barcode.
            checkIfTicketIsDeleted(it, dataSnapshot)
            subject.onNext(it)
        }
    }

    override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {
        retrieveTicket(TicketChange.Type.CHANGED, dataSnapshot)?.let {
            checkIfTicketIsDeleted(it, dataSnapshot)
            subject.onNext(it)
        }
    }

    override fun onChildRemoved(dataSnapshot: DataSnapshot) {
        // No deletion check here, because the event is already a removal.
        retrieveTicket(TicketChange.Type.REMOVED, dataSnapshot)?.let {
            this.subject.onNext(it)
        }
    }

    override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {
    }

    override fun onCancelled(databaseError: DatabaseError) {
        this.subject.onError(databaseError.toException())
    }

    private fun checkIfTicketIsDeleted(ticketChange: TicketChange, dataSnapshot: DataSnapshot) {
        if (ticketChange.ticket.deleted) {
            // The barcode comes from the snapshot key passed through firebaseRecoverKey, not from
            // the stored ticket data.
            ticketChange.ticket.barcodeId = firebaseRecoverKey(dataSnapshot.key)
            ticketChange.type = TicketChange.Type.REMOVED
        }
    }

    /**
     * Returns null when the child holds no value, so no event is emitted.
     */
    private fun retrieveTicket(type: Int, dataSnapshot: DataSnapshot): TicketChange? {
        var ticketChange: TicketChange? = null
        try {
            val tmpTicket = dataSnapshot.getValue(Ticket::class.java)
            tmpTicket?.let {
                // The parent's key becomes originCheckIn: for example, a child stored under
                // check-in "C1" gets originCheckIn "C1".
                val parent = dataSnapshot.ref.parent
                it.originCheckIn = parent?.key
                ticketChange = TicketChange(type, it)
            }
        } catch (exDeserial: DatabaseException) {
            // Falls back to the legacy ticket format
            val tmpTicket = dataSnapshot.getValue(TicketOld::class.java)
            tmpTicket?.let {
                ticketChange = TicketChange(type, it.toTicket())
            }
        }
        return ticketChange
    }
}
