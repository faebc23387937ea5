/*
 * Creates and versions the app's local SQLite file, which holds the ticket, deal, check-in,
 * discount and seat block tables. SQLiteOpenHelper runs onCreate when the file is new and
 * onUpgrade when its stored version is below 13. The upgrade drops all five tables and reruns
 * onCreate, so older local rows are discarded rather than migrated. Every table is built by
 * createTable, which turns a list of column definitions into one CREATE TABLE IF NOT EXISTS
 * statement.
 */
package net.zalrenia.scanner.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class SqlLiteHelper(context: Context) :
    SQLiteOpenHelper(context, "database.internal.db", null, 13) {

    /**
     * Also reached from onUpgrade after the drops, so it must rebuild every table that the upgrade
     * removes.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Ticket
        createTicketTable(db)

        // Deal
        createDealTable(db)

        // CheckIn
        createCheckInTable(db)

        // Discount
        createDiscountTable(db)

        // Seat block
        createSeatBlockTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // With the helper fixed at version 13, every upgrade path enters this branch.
        if (oldVersion < 13) {
            db.execSQL("DROP TABLE ticket")
            db.execSQL("DROP TABLE deal")
            db.execSQL("DROP TABLE checkIn")
            db.execSQL("DROP TABLE discount")
            db.execSQL("DROP TABLE seatBlock")

            // Rebuilds the schema, including both ticket indexes, since dropping a table also
            // drops its indexes.
            onCreate(db)
        }
    }

    /**
     * Ticket ids are text primary keys; cancelled defaults to 0, so rows inserted without it read
     * as not cancelled through getBoolean.
     */
    private fun createTicketTable(db: SQLiteDatabase) {
        db.execSQL(
            createTable(
                "ticket",
                "id TEXT PRIMARY KEY",
                "firstname TEXT",
                "firstname_normalized TEXT",
                "lastname TEXT",
                "lastname_normalized TEXT",
                "scanned TEXT",
                "cancelled INTEGER DEFAULT 0",
                "sale INTEGER",
                "deal INTEGER",
                "activity INTEGER",
                "seat_block INTEGER",
                "seat_index INTEGER",
                "seat_row INTEGER",
                "days_accepted INTEGER",
                "validity_ends_at TEXT",
                "discount INTEGER",
                "color INTEGER",
                "phone TEXT",
                "internal_id INTEGER",
                "parent TEXT",
                "is_parent INTEGER",
                "synced INTEGER",
                "timestamp INTEGER",
                "synced_timestamp INTEGER",
                "source TEXT",
                "payment_type TEXT",
                "package_size INTEGER",
                "has_lastname INTEGER",
                "related_check_in TEXT",
                "check_in_info TEXT",
                "origin_check_in TEXT"
            )
        )
        // Composite index led by scanned, serving lookups that filter on scanned and optionally
        // also on cancelled and parent.
        db.execSQL("CREATE INDEX scanned_idx ON ticket (scanned, cancelled, parent)")
        // A separate index is needed because the composite one cannot serve lookups on parent
        // alone, as parent is not its leading column.
        db.execSQL("CREATE INDEX parent_idx ON ticket (parent)")
    }

    private fun createDealTable(db: SQLiteDatabase) {
        db.execSQL(
            createTable(
                "deal",
                "id TEXT PRIMARY KEY",
                "color INTEGER",
                "confirmed TEXT",
                "daysAccepted INTEGER",
                "daysAcceptedSince STRING",
                "name TEXT",
                "external INTEGER",
                "namedTickets INTEGER"
            )
        )
    }

    /**
     * The flag columns timeslot, unlimited, long_term, hour_ignored and permanent default to 0
     * when an insert omits them.
     */
    private fun createCheckInTable(db: SQLiteDatabase) {
        db.execSQL(
            createTable(
                "checkIn",
                "id TEXT PRIMARY KEY",
                "name TEXT",
                "venueName TEXT",
                "eventName TEXT",
                "checkInName TEXT",
                "giveOutName TEXT",
                "privateSaleEnds TEXT",
                "publicSaleEnds TEXT",
                "timestamp TEXT",
                "timeslot INTEGER DEFAULT 0",
                "unlimited INTEGER DEFAULT 0",
                "related TEXT",
                "start TEXT",
                "end TEXT",
                "long_term INTEGER DEFAULT 0",
                "hour_ignored INTEGER DEFAULT 0",
                "permanent INTEGER DEFAULT 0"
            )
        )
    }

    private fun createDiscountTable(db: SQLiteDatabase) {
        db.execSQL(
            createTable(
                "discount",
                "id TEXT PRIMARY KEY",
                "name TEXT",
                "confirmed TEXT",
                "discountMethod TEXT"
            )
        )
    }

    private fun createSeatBlockTable(db: SQLiteDatabase) {
        db.execSQL(
            createTable(
                "seatBlock",
                "id TEXT PRIMARY KEY",
                "name TEXT",
                "hasRows INTEGER"
            )
        )
    }

    /**
     * Joins the column definitions with commas inside parentheses after the table name;
     * createTable("seatBlock", "id TEXT PRIMARY KEY", "name TEXT") gives CREATE TABLE IF NOT
     * EXISTS seatBlock (id TEXT PRIMARY KEY, name TEXT).
     */
    private fun createTable(tableName: String, vararg columns: String): String {
        val sb = StringBuilder("CREATE TABLE IF NOT EXISTS $tableName (")

        // Only the first column is appended without a leading comma separator.
        columns.forEachIndexed { i, column ->
            if (i > 0 && columns.size > 1) {
                sb.append(", $column")
            } else {
                sb.append(column)
            }
        }

        return sb.append(")").toString()
    }
}
