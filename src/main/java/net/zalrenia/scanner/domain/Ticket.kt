/*
 * Models a ticket that is exchanged with Firebase and stored as a row in the local ticket table.
 * fromCursor reads a query row back into a Ticket, with column names optionally prefixed, and
 * contentValues turns a Ticket into column values, so a column added to one should be handled in
 * the other. Booleans are stored as 1 or 0, and the check-in id list is stored as one comma-joined
 * string. equals, hashCode and compareTo look only at barcodeId, so sorting and hash lookups
 * ignore every other field.
 */
package net.zalrenia.scanner.domain

import android.content.ContentValues
import android.database.Cursor

import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties

import kotlin.math.max

import net.zalrenia.scanner.compareWithNumbersTo
import net.zalrenia.scanner.firebaseSafetyKey
import net.zalrenia.scanner.utils.UiUtils

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor
 * that Firebase can use to create instances. IgnoreExtraProperties makes Firebase skip remote keys
 * that have no matching property instead of rejecting them.
 */
@IgnoreExtraProperties
data class Ticket(
        /**
         * Internal ID.
         */
        var id: Long = 0,

        /**
         * Firebase barcode id
         */
        var barcodeId: String? = null,

        /**
         * ID of the sale.
         */
        var sale: Long = 0,

        /**
         * ID of the deal.
         */
        var deal: Long = 0,

        /**
         * ID of the activity this ticket belongs to.
         */
        var activity: Long = 0,

        /**
         * Seat block.
         */
        var seatBlock: Long = 0,

        /**
         * Seat index.
         */
        var seatIndex: Int = 0,

        /**
         * Seat row.
         */
        var seatRow: Int = 0,

        /**
         * Number of days this ticket is accepted for.
         */
        var daysAccepted: Int = 0,

        /**
         * Firstname of ticket owner.
         */
        var firstName: String? = null,

        /**
         * Lastname of ticket owner.
         */
        var lastName: String? = null,

        /**
         * Discount.
         */
        var discount: Long = 0,

        /**
         * Sync timestamp.
         */
        var syncTimestamp: Long? = null,

        /**
         * Ticket color.
         */
        var color: Int = 0,

        /**
         * Deleted boolean.
         */
        var deleted: Boolean = false,

        /**
         * Is cancelled.
         */
        var cancelled: Boolean = false,

        /**
         * Parent ID.
         */
        var parentId: String? = null,

        /**
         * Is parent.
         */
        var parent: Boolean = false,

        /**
         * Child objects
         */
        @Exclude var childObjects: List<TicketWrapper>? = null,

        /**
         * Package size
         */
        @Exclude var packageSize: Int = 1,


        var synced: Boolean = false,

        var scanned: String? = null,

        var validityEndsAt: String? = null,

        /**
         * Payment type stored on ticket
         */
        var paymentType: String? = PaymentType.ONLINE,

        var phone: String? = null,

        var source: String? = null,

        @Exclude
        var checkInIds: List<Long>? = null,

        var checkInInfo: String? = null,

        var timestamp: Long = 0,

        var originCheckIn: String? = null

) : DbEntity, Comparable<Ticket> {

    /**
     * Tickets with equal barcodeIds compare as 0 through equals, including two tickets whose
     * barcodeIds are both null. Otherwise a null barcodeId sorts first, and two non-null ids are
     * ordered by compareWithNumbersTo.
     */
    override fun compareTo(other: Ticket): Int {
        if (other == this) {
            return 0
        }

        // For example, if this.barcodeId is null and other.barcodeId is "A12", the result is -1;
        // with the two swapped, the result is 1.
        val selfId = barcodeId ?: return -1
        val otherId = other.barcodeId ?: return 1

        return selfId.compareWithNumbersTo(otherId)
    }

    companion object {
        /**
         * These names are shared by fromCursor and contentValues. ID holds barcodeId, not the Long
         * id; the Long id lives under INTERNAL_ID.
         */
        const val TABLE_NAME = "ticket"
        const val ID = "id"
        const val INTERNAL_ID = "internal_id"
        const val SALE = "sale"
        const val DEAL = "deal"
        const val PARENT = "parent"
        const val PACKAGE_SIZE = "package_size"
        const val ACTIVITY = "activity"
        const val SEAT_BLOCK = "seat_block"
        const val SEAT_INDEX = "seat_index"
        const val SEAT_ROW = "seat_row"
        const val DAYS_ACCEPTED = "days_accepted"
        const val VALIDITY_ENDS_AT = "validity_ends_at"
        const val DISCOUNT = "discount"
        const val COLOR = "color"
        const val SOURCE = "source"
        const val PHONE = "phone"
        const val FIRSTNAME = "firstname"
        const val FIRSTNAME_NORMALIZED = "firstname_normalized"
        const val LASTNAME = "lastname"
        const val LASTNAME_NORMALIZED = "lastname_normalized"
        const val SCANNED = "scanned"
        const val CANCELLED = "cancelled"
        const val TIMESTAMP = "timestamp"
        const val SYNCED = "synced"
        const val SYNC_TIMESTAMP = "synced_timestamp"
        const val PAYMENT_TYPE = "payment_type"
        const val IS_PARENT = "is_parent"
        const val HAS_LASTNAME = "has_lastname"
        const val CHECK_IN_IDS = "related_check_in"
        const val ORIGIN_CHECK_IN = "origin_check_in"
        const val CHECK_IN_INFO = "check_in_info"

        /**
         * Each column is looked up under DbEntity.prefix(name, prefix), so the same reader can
         * handle differently prefixed column sets. A lookup returning -1 means the column is
         * absent, and that field keeps its default.
         */
        fun fromCursor(cursor: Cursor, prefix: String? = null): Ticket {
            val idIndex = cursor.getColumnIndex(DbEntity.prefix(ID, prefix))
            val firstnameIndex = cursor.getColumnIndex(DbEntity.prefix(FIRSTNAME, prefix))
            val lastnameIndex = cursor.getColumnIndex(DbEntity.prefix(LASTNAME, prefix))
            val scannedIndex = cursor.getColumnIndex(DbEntity.prefix(SCANNED, prefix))
            val cancelledIndex = cursor.getColumnIndex(DbEntity.prefix(CANCELLED, prefix))
            val internalIdIndex = cursor.getColumnIndex(DbEntity.prefix(INTERNAL_ID, prefix))
            val saleIndex = cursor.getColumnIndex(DbEntity.prefix(SALE, prefix))
            val dealIndex = cursor.getColumnIndex(DbEntity.prefix(DEAL, prefix))
            val activityIndex = cursor.getColumnIndex(DbEntity.prefix(ACTIVITY, prefix))
            val seatBlockIndex = cursor.getColumnIndex(DbEntity.prefix(SEAT_BLOCK, prefix))
            val seatIndex = cursor.getColumnIndex(DbEntity.prefix(Ticket.SEAT_INDEX, prefix))
            val seatRowIndex = cursor.getColumnIndex(DbEntity.prefix(SEAT_ROW, prefix))
            val daysAcceptedIndex = cursor.getColumnIndex(DbEntity.prefix(DAYS_ACCEPTED, prefix))
            val validityEndsAtIndex = cursor.getColumnIndex(DbEntity.prefix(VALIDITY_ENDS_AT, prefix))
            val discountIndex = cursor.getColumnIndex(DbEntity.prefix(DISCOUNT, prefix))
            val colorIndex = cursor.getColumnIndex(DbEntity.prefix(COLOR, prefix))
            val phoneIndex = cursor.getColumnIndex(DbEntity.prefix(PHONE, prefix))
            val sourceIndex = cursor.getColumnIndex(DbEntity.prefix(SOURCE, prefix))
            val syncIndex = cursor.getColumnIndex(DbEntity.prefix(SYNCED, prefix))
            val timestampIndex = cursor.getColumnIndex(DbEntity.prefix(TIMESTAMP, prefix))
            val syncTimestampIndex = cursor.getColumnIndex(DbEntity.prefix(SYNC_TIMESTAMP, prefix))
            val paymentTypeIndex = cursor.getColumnIndex(DbEntity.prefix(PAYMENT_TYPE, prefix))
            val parentIndex = cursor.getColumnIndex(DbEntity.prefix(PARENT, prefix))
            val isParentIndex = cursor.getColumnIndex(DbEntity.prefix(IS_PARENT, prefix))
            val packageSizeIndex = cursor.getColumnIndex(DbEntity.prefix(PACKAGE_SIZE, prefix))
            val checkInIdsIndex = cursor.getColumnIndex(DbEntity.prefix(CHECK_IN_IDS, prefix))
            val originCheckInIndex = cursor.getColumnIndex(DbEntity.prefix(ORIGIN_CHECK_IN, prefix))
            val checkInInfoIndex = cursor.getColumnIndex(DbEntity.prefix(CHECK_IN_INFO, prefix))


            // The ticket starts from constructor defaults, so a query that selects only some
            // columns still yields a full object, for example packageSize 1 and paymentType
            // ONLINE.
            val ticket = Ticket()
            if (idIndex >= 0) ticket.barcodeId = cursor.getString(idIndex)
            if (firstnameIndex >= 0) ticket.firstName = cursor.getString(firstnameIndex)
            if (lastnameIndex >= 0) ticket.lastName = cursor.getString(lastnameIndex)

            if (internalIdIndex >= 0) ticket.id = cursor.getLong(internalIdIndex)
            if (saleIndex >= 0) ticket.sale = cursor.getLong(saleIndex)
            if (dealIndex >= 0) ticket.deal = cursor.getLong(dealIndex)
            if (activityIndex >= 0) ticket.activity = cursor.getLong(activityIndex)
            if (seatBlockIndex >= 0) ticket.seatBlock = cursor.getLong(seatBlockIndex)
            if (seatIndex >= 0) ticket.seatIndex = cursor.getInt(seatIndex)
            if (seatRowIndex >= 0) ticket.seatRow = cursor.getInt(seatRowIndex)
            if (daysAcceptedIndex >= 0) ticket.daysAccepted = cursor.getInt(daysAcceptedIndex)
            if (validityEndsAtIndex >= 0) ticket.validityEndsAt = cursor.getString(validityEndsAtIndex)
            if (discountIndex >= 0) ticket.discount = cursor.getLong(discountIndex)
            if (colorIndex >= 0) ticket.color = cursor.getInt(colorIndex)
            if (phoneIndex >= 0) ticket.phone = cursor.getString(phoneIndex)
            if (sourceIndex >= 0) ticket.source = cursor.getString(sourceIndex)
            if (scannedIndex >= 0) ticket.scanned = cursor.getString(scannedIndex)
            // Only a stored 1 counts as true here; 0, 2 or any other integer gives false. The same
            // rule applies to synced and parent below.
            if (cancelledIndex >= 0) ticket.cancelled = cursor.getInt(cancelledIndex) == 1

            if (timestampIndex >= 0) ticket.timestamp = cursor.getLong(timestampIndex)
            if (syncTimestampIndex >= 0) ticket.syncTimestamp = cursor.getLong(syncTimestampIndex)
            if (syncIndex >= 0) ticket.synced = cursor.getInt(syncIndex) == 1

            if (parentIndex >= 0) ticket.parentId = cursor.getString(parentIndex)
            if (isParentIndex >= 0) ticket.parent = cursor.getInt(isParentIndex) == 1
            // A null column falls back to "ONLINE", the same string as PaymentType.ONLINE.
            if (paymentTypeIndex >= 0) ticket.paymentType = cursor.getString(paymentTypeIndex) ?: "ONLINE"
            // The stored value is read as one less than the package size and clamped to at least
            // 1. A stored 0 gives 1, a stored 2 gives 3, and a stored -5 gives 1.
            if (packageSizeIndex >= 0) ticket.packageSize = max(1, cursor.getInt(packageSizeIndex) + 1)
            // Comma-separated list of check-in ids; left unset when blank
            if (checkInIdsIndex >= 0) cursor.getString(checkInIdsIndex)?.takeIf { !it.isBlank() }?.let { joinedIds ->
                ticket.checkInIds = joinedIds.split(",").mapNotNull { value ->
                    if (value.isBlank()) null
                    else value.toLong()
                }
            }

            // Read as raw strings; no parsing or validation happens on these two columns.
            if (originCheckInIndex >= 0) ticket.originCheckIn = cursor.getString(originCheckInIndex)
            if (checkInInfoIndex >= 0) ticket.checkInInfo = cursor.getString(checkInInfoIndex)

            return ticket
        }
    }

    /**
     * Blank names count as missing. A firstName of "  " with a null lastName gives false, while a
     * lastName of "Ng" alone gives true.
     */
    val hasName: Boolean
        get() = !firstName.isNullOrBlank() || !lastName.isNullOrBlank()

    /**
     * Recomputed from barcodeId through firebaseSafetyKey on every read; nothing is cached.
     */
    val barcodeSave: String?
        get() = firebaseSafetyKey(barcodeId)

    /**
     * Falls back to 0 when syncTimestamp is null, so callers always get a non-null Long.
     */
    val syncTimestampCallback: Long
        get() = syncTimestamp ?: 0

    /**
     * String values held in paymentType; fromCursor also uses the literal "ONLINE" as its
     * fallback.
     */
    interface PaymentType {
        companion object {
            const val ONLINE = "ONLINE"
            const val DESK = "DESK"
        }
    }

    interface State {
        companion object {
            const val ACTIVE = "ACTIVE"

            const val CHECKED = "CHECKED"

            const val CANCELLED = "CANCELLED"
        }
    }

    /**
     * Writes every persisted column on each call, so an update built from it overwrites all of
     * them. The values written for barcodeId, names, booleans and the check-in list are the ones
     * fromCursor reads back.
     */
    override fun contentValues(): ContentValues {
        val values = ContentValues()
        values.put(ID, barcodeId)
        values.put(INTERNAL_ID, id)
        values.put(SALE, sale)
        values.put(DEAL, deal)
        values.put(PARENT, parentId)
        values.put(ACTIVITY, activity)
        values.put(SEAT_BLOCK, seatBlock)
        values.put(SEAT_INDEX, seatIndex)
        values.put(SEAT_ROW, seatRow)
        values.put(DAYS_ACCEPTED, daysAccepted)
        values.put(VALIDITY_ENDS_AT, validityEndsAt)
        values.put(DISCOUNT, discount)
        values.put(COLOR, color)
        values.put(PHONE, phone)
        values.put(SOURCE, source)

        values.put(FIRSTNAME, firstName)
        // The normalized name columns are recomputed from the raw names on every write, so they
        // follow any rename. Each raw name is passed to UiUtils.normalize exactly as it is,
        // including when it is null.
        values.put(FIRSTNAME_NORMALIZED, UiUtils.normalize(firstName))
        values.put(LASTNAME, lastName)
        values.put(LASTNAME_NORMALIZED, UiUtils.normalize(lastName))

        values.put(SCANNED, scanned)
        values.put(CANCELLED, if (cancelled) 1 else 0)
        values.put(SYNCED, if (synced) 1 else 0)
        values.put(IS_PARENT, if (parent) 1 else 0)
        values.put(TIMESTAMP, timestamp)
        // A null syncTimestamp is written as the current time. A ticket saved with null therefore
        // has that time in its row, while the object in memory stays null.
        values.put(SYNC_TIMESTAMP, syncTimestamp ?: System.currentTimeMillis())
        values.put(PAYMENT_TYPE, paymentType)
        // Derived rather than stored on the object. A lastName of "Smith" gives 1; a null, empty
        // or "  " lastName gives 0.
        values.put(HAS_LASTNAME, if (lastName?.isNotBlank() == true) 1 else 0)

        // A null list stores null. An empty list stores "", and fromCursor reads a blank value
        // back as null, so an empty list comes back as null after a round trip. A list of 3 and 7
        // is stored as "3,7".
        values.put(CHECK_IN_IDS, checkInIds?.joinToString(","))
        values.put(CHECK_IN_INFO, checkInInfo)
        values.put(ORIGIN_CHECK_IN, originCheckIn)

        return values
    }

    /**
     * Only barcodeId is compared, so two tickets with different seats or names but the same
     * barcode are equal. Two tickets with null barcodeIds are also equal to each other.
     */
    override fun equals(other: Any?): Boolean = other is Ticket
            && this.barcodeId == other.barcodeId

    /**
     * Hashing uses only barcodeId, as equals does, so all tickets without a barcode hash alike.
     */
    override fun hashCode(): Int = barcodeId?.hashCode() ?: 0
}
