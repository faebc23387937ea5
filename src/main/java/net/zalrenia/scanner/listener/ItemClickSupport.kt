/*
 * Adds item-click handling to a RecyclerView. addTo wraps the list. Each row view is given a
 * shared click listener as it attaches to the window. That listener converts the clicked view into
 * its adapter position and forwards it to the registered OnItemClickListener.
 */
package net.zalrenia.scanner.listener

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns a click on a RecyclerView row into a call with the row's adapter position.
 */
class ItemClickSupport private constructor(private val recyclerView: RecyclerView) {

    fun interface OnItemClickListener {
        fun onItemClicked(recyclerView: RecyclerView?, position: Int, v: View?)
    }

    /**
     * Stays null until setOnItemClickListener is called. Clicks before that are dropped by the
     * safe call.
     */
    private var onItemClickListener: OnItemClickListener? = null

    private val onClickListener = View.OnClickListener { v ->
        val position = recyclerView.getChildViewHolder(v).bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            onItemClickListener?.onItemClicked(recyclerView, position, v)
        }
    }

    init {
        // Attaching the listener on every attach covers rows that are created or recycled later.
        // It replaces any click listener a row already had.
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                view.setOnClickListener(onClickListener)
            }

            override fun onChildViewDetachedFromWindow(view: View) {
            }
        })
    }

    /**
     * Returns this so the call can be chained after addTo.
     */
    fun setOnItemClickListener(listener: OnItemClickListener): ItemClickSupport {
        onItemClickListener = listener
        return this
    }

    companion object {
        fun addTo(view: RecyclerView): ItemClickSupport = ItemClickSupport(view)
    }
}
