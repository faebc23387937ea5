package net.zalrenia.scanner

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import net.zalrenia.scanner.domain.TicketWithTimeslot
import net.zalrenia.scanner.interactor.CheckInStorageInteractor
import net.zalrenia.scanner.interactor.DatabaseInteractor

import rx.Observable

/**
 * A method to get [android.graphics.drawable.Drawable] on all versions
 * Respects [android.graphics.drawable.Drawable.getIntrinsicWidth] and [android.graphics.drawable.Drawable.getIntrinsicHeight]
 *
 * @param drawableId [Int] - id of drawable
 */
fun Context.drawableResource(@DrawableRes drawableId: Int) = ContextCompat.getDrawable(this, drawableId)?.apply {
    // Bounds are set to the intrinsic size, since a fresh drawable has empty bounds.
    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
}

/**
 * Return attr dimen.
 */
fun Context.attrDimen(@AttrRes attr: Int): Int =
    TypedValue.complexToDimensionPixelSize(attribute(attr).data, resources.displayMetrics)

/**
 * Return attr drawable.
 */
fun Context.attrDrawable(@AttrRes attr: Int): Drawable? {
    val typedArray = theme.obtainStyledAttributes(intArrayOf(attr))
    val resId = typedArray.getResourceId(0, 0)
    // resId is a plain int, so the array can be recycled before it is used.
    typedArray.recycle()
    return ContextCompat.getDrawable(this, resId)
}

/**
 * Return attr attribute.
 */
fun Context.attribute(@AttrRes attr: Int): TypedValue = TypedValue().apply {
    // Passing true follows references to the final resolved value.
    theme.resolveAttribute(attr, this, true)
}

/**
 * Convert dp to pixels
 */
fun Context.dpToPx(dp: Int) = dpToPx(dp.toFloat())

/**
 * Convert dp to pixels
 */
fun Context.dpToPx(dp: Float): Int = (dp * (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()

/**
 * Handy method that only returns ContextCompat getDrawable.
 * As View has a field [context] already it is shorter and more readable.
 *
 * @return Drawable
 */
fun View.drawable(@DrawableRes resId: Int) = ContextCompat.getDrawable(context, resId)!!

/**
 * A method, which checks whether [Context] and [FragmentManager] are not null.
 *
 * @return [Pair] or `null`
 */
fun Fragment.contextAndFragmentManager(): Pair<Context, FragmentManager>? {
    return if (context != null && fragmentManager != null) Pair(context!!, fragmentManager!!) else null
}

/**
 * Firebase doesn't allow using some symbols in their keys
 * So let's replace them with longer strings
 *
 * @param data: [String]
 * @return [String]
 */
fun firebaseSafetyKey(data: String?): String? {
    // "a.b" becomes "a+<b", and null stays null. The round trip holds only if the input has no "+"
    // followed by one of the escape characters.
    return data?.replace(".", "+<")?.replace("$", "+,")?.replace("#", "+^")?.replace("[", "+%")
        ?.replace("]", "+@")?.replace("/", "+!")
}

/**
 * Recovers initial string
 *
 * @param data: [String]
 * @return [String]
 */
fun firebaseRecoverKey(data: String?): String? {
    return data?.replace("+<", ".")?.replace("+,", "$")?.replace("+^", "#")?.replace("+%", "[")
        ?.replace("+@", "]")?.replace("+!", "/")
}

/**
 * Compares by length first and lexicographically on equal length,
 * so strings of digits are ordered by their numeric value.
 *
 * @param o: other [java.lang.String] to compare, `null` gives -1
 * @return [Int]
 */
fun String.compareWithNumbersTo(o: String?): Int {
    // A null argument gives -1, so non-null strings sort before null.
    if (o == null) {
        return -1
    }

    val left = length
    val right = o.length

    // Different lengths return the length difference, not just its sign. "9" against "10" gives
    // -1, so "9" sorts first. "12" against "10" is compared as plain strings.
    return if (left == right) {
        compareTo(o)
    } else {
        (left - right)
    }
}

/**
 * Split the list into pages of the given size
 *
 * @param pageSize: [Int]
 * @return [List]
 */
fun <E> List<E>.pagination(pageSize: Int): List<List<E>> {
    // A size of zero or less throws IllegalStateException.
    check(pageSize > 0) { "Page size cannot be less or equal to 0" }

    // One page more than needed when size divides evenly; the from < to check drops it. For
    // example, size 10 with pageSize 3 gives pageCount 4 and pages [0,3), [3,6), [6,9), [9,10).
    // Size 9 gives three pages, and an empty list gives none.
    val pageCount = (size / pageSize) + 1
    val result: MutableList<List<E>> = ArrayList(pageCount)
    for (i in 0 until pageCount) {
        val from = i * pageSize
        var to = from + pageSize

        if (to >= size) {
            to = size
        }

        if (from < size && from < to) {
            // subList pages are views backed by this list, not copies.
            result.add(subList(from, to))
        }
    }
    return result
}

/**
 * Get [Observable][rx.Observable] array of [TicketWithTimeslot] and
 * use [CheckInStorageInteractor] and [DatabaseInteractor] to init `isFromCurrentTimeslot` field for each instance
 *
 * @param db: [DatabaseInteractor]
 * @param checkInStorage: [CheckInStorageInteractor]
 * @return [Observable][rx.Observable] of [List] of [TicketWithTimeslot]
 */
fun Observable<List<TicketWithTimeslot>>.isFromCurrentTimeslot(
    db: DatabaseInteractor,
    checkInStorage: CheckInStorageInteractor
): Observable<List<TicketWithTimeslot>> {
    // For each emitted list, the current check-in is loaded and the same list is changed in place
    // and then emitted again.
    return flatMap { data ->
        checkInStorage.currentId.flatMap(db::loadCheckInsFromDb).map { checkIn ->
            data.forEach {
                // A ticket with a checkInId is current only when that id matches the loaded
                // check-in. A ticket without one always counts as current.
                it.timeSlot.checkInId?.let { checkInId -> it.currentTimeslot = checkInId == checkIn.id }
                    ?: run { it.currentTimeslot = true }
            }
            data
        }
    }
}
