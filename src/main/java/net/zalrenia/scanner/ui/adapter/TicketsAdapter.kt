/*
 * Feeds TicketWithTimeslot items to a RecyclerView, binding each row through TicketViewHolder with
 * the adapter-wide tagShown flag. setData replaces the whole list and uses DiffUtil, matching rows
 * by barcodeId and comparing them with equals. appendData adds items at the end and reports only
 * the inserted range. The diff callback reads old rows through getItem, so the diff must be
 * computed before the backing list changes.
 */
package net.zalrenia.scanner.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import net.zalrenia.scanner.databinding.ItemTicketBinding
import net.zalrenia.scanner.domain.TicketWithTimeslot
import net.zalrenia.scanner.ui.adapter.vh.TicketViewHolder

class TicketsAdapter(private val tagShown: Boolean = true) : RecyclerView.Adapter<TicketViewHolder>() {

    private var data: MutableList<TicketWithTimeslot> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketViewHolder {
        ItemTicketBinding.inflate(LayoutInflater.from(parent.context), parent, false).let {
            return TicketViewHolder(it)
        }
    }

    override fun onBindViewHolder(holder: TicketViewHolder, position: Int) {
        holder.showTicket(data[position], tagShown)
    }

    override fun getItemCount() = data.size

    fun setData(data: List<TicketWithTimeslot>) {
        val callback = object : DiffUtil.Callback() {
            // The old size is read from the live list, which still holds the previous items while
            // the diff runs.
            override fun getOldListSize() = this@TicketsAdapter.itemCount

            override fun getNewListSize() = data.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                    this@TicketsAdapter.getItem(oldItemPosition)?.ticket?.barcodeId == data[newItemPosition].ticket.barcodeId

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                    this@TicketsAdapter.getItem(oldItemPosition) == data[newItemPosition]
        }

        // calculateDiff runs before the list is cleared; clearing first would make the old list
        // look empty.
        DiffUtil.calculateDiff(callback).also {
            this.data.clear()
            this.data.addAll(data)
            it.dispatchUpdatesTo(this)
        }
    }

    fun getItem(position: Int): TicketWithTimeslot? {
        if (position >= this.itemCount) {
            return null
        }
        return data[position]
    }

    fun appendData(tickets: List<TicketWithTimeslot>) {
        val startIndex = data.size
        // This is true only for an empty tickets list: 5 items plus 0 gives 5 >= 5, so nothing is
        // added or notified.
        if (startIndex >= startIndex + tickets.size) {
            return
        }
        data.addAll(tickets)
        notifyItemRangeInserted(startIndex, tickets.size)
    }
}
