/*
 * Lays out a horizontal row of equal-width icon buttons, one for each BottomBarItem passed to
 * setItems. Each item inflates a container around an ImageButton with the id button1. That button
 * gets a tinted icon and a background that changes with its state, both built from colors read in
 * init. The selection is shown through isSelected on that button, and currentItem holds the index
 * of the selected container. A tap moves the selection only when the listener returns true.
 * setExpanded hands the bar to a BottomNavigationBehavior when the bar sits in a
 * CoordinatorLayout.
 */
package net.zalrenia.scanner.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import net.zalrenia.scanner.R
import net.zalrenia.scanner.ui.behavior.BottomNavigationBehavior

class BottomBar : LinearLayout, View.OnClickListener {
    private var items: List<BottomBarItem>? = null
    /**
     * These colors are copied into each button's drawables when the button is inserted. Changing
     * them afterwards does not restyle existing buttons until setItems rebuilds them.
     */
    internal var iconColor: Int = 0
    internal var selectedIconColor: Int = 0
    internal var backgroundColor: Int = 0
    internal var backgroundItemColor: Int = 0
    internal var backgroundSelectedItemColor: Int = 0
    private var onTabSelectedListener: OnTabSelectedListener? = null
    /**
     * The index survives setItems, so after a rebuild the item at the same index starts selected.
     */
    private var currentItem: Int = 0
    /**
     * The first matching entry wins, so pressed is checked before selected, and the empty set
     * matches every other state. makeColorList pairs its colors with this order.
     */
    private val statesIcon = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_selected), intArrayOf())

    /**
     * This constructor skips init, so every color stays 0 and the bar's background is not set.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet,
                defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    /**
     * The click comes from the inner button. Its parent is the container, which is a direct child
     * of the bar, so that gives the index. For example, when the current item is 0 and the third
     * button is tapped, the listener gets tabSelected(2, 0, false). Without a listener, or when it
     * returns false, nothing changes.
     */
    override fun onClick(view: View) {
        val parent = view.parent as View
        val index = indexOfChild(parent)
        if (onTabSelectedListener?.tabSelected(index, currentItem, index == this.currentItem) == true) {
            val oldView = getChildAt(currentItem)
            unselectView(oldView)
            selectView(view)
            currentItem = index
        }
    }

    /**
     * The color is stored as well, so that backgroundColor matches what is drawn.
     */
    override fun setBackgroundColor(@ColorInt backgroundColor: Int) {
        this.backgroundColor = backgroundColor
        super.setBackgroundColor(backgroundColor)
    }

    fun selectView(position: Int) {
        // An out-of-range position is ignored. Unlike a tap, this does not consult the listener.
        if (position in 0..(childCount - 1)) {
            val oldChild = getChildAt(currentItem)
            unselectView(oldChild)
            val newChild = getChildAt(position)
            selectView(newChild)
            currentItem = position
        }
    }

    /**
     * Expand or collapse the [BottomBar]. This can be used to explicitly set the state of the
     * [BottomBar].
     *
     * @param shown    true if the [BottomBar] should be expanded
     * @param animated true if the the expansion should be animated
     */
    fun setExpanded(shown: Boolean, animated: Boolean) {
        if (this.parent !is CoordinatorLayout) {
            // If this View does not have a CoordinatorLayout as it's parent, stop here
            return
        }
        val layoutParams = this.layoutParams as CoordinatorLayout.LayoutParams
        // Only a BottomNavigationBehavior can expand or collapse the bar
        if (layoutParams.behavior is BottomNavigationBehavior<*>) {
            @Suppress("UNCHECKED_CAST")
            val behavior = layoutParams.behavior as BottomNavigationBehavior<View>
            behavior.setExpanded(this, shown, animated)
        }
    }

    /**
     * This returns the container child, not the ImageButton inside it.
     */
    fun getButtonAtIndex(index: Int): View {
        return getChildAt(index)
    }

    /**
     * The view is null when currentItem is past a shorter list of items.
     */
    private fun unselectView(view: View?) {
        view?.findViewById<View>(android.R.id.button1)?.isSelected = false
    }

    private fun selectView(view: View) {
        // findViewById also matches the view itself, so this works whether it is given the
        // container or the button.
        view.findViewById<View>(android.R.id.button1).isSelected = true
    }

    /**
     * Rebuilds every button from items and marks the one at currentItem as selected. If
     * currentItem is not below the new list's size, no button is selected and currentItem stays as
     * it was. For example, when currentItem is 3 and the new list has 2 items, no button is
     * selected.
     */
    private fun invalidateItems() {
        removeAllViewsInLayout()
        items.let { itemList ->
            if (itemList != null && itemList.isNotEmpty()) {
                for (i in 0 until itemList.size) {
                    insertItem(itemList[i], i == currentItem)
                }
            }
        }
    }

    private fun insertItem(item: BottomBarItem, selected: Boolean) {
        val container = LayoutInflater.from(context).inflate(R.layout.item_bottom_menu,
                this, false) as ViewGroup
        val button = container.findViewById<ImageButton>(android.R.id.button1)
        // mutate keeps the tint from reaching other users of the same drawable, and wrap allows
        // tinting on older APIs. An item with a null icon gets no image.
        item.icon?.let {
            it.mutate()?.let { mutatedIcon ->
                DrawableCompat.wrap(mutatedIcon).also { drawableCompat ->
                    DrawableCompat.setTintList(drawableCompat, makeColorList())
                    button.setImageDrawable(drawableCompat)
                }
            }
        }
        // Each button gets its own newly built StateListDrawable, because one drawable instance
        // cannot serve two views.
        button.background = makeBackground()
        button.setOnClickListener(this)

        // A width of 0 with weight 1 splits the bar's width equally among the items.
        val params = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        addView(container, params)
        if (selected) {
            selectView(container)
            // Items are appended in list order, so this equals the item's index in the list.
            currentItem = indexOfChild(container)
        }

    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // The attributes are read once, and the array must be recycled after use.
        val array = context.obtainStyledAttributes(attrs, R.styleable.BottomBar)
        backgroundColor = array.getColor(R.styleable.BottomBar_barBackground, Color.BLACK)
        backgroundItemColor = array.getColor(R.styleable.BottomBar_backgroundItem, Color.BLACK)
        backgroundSelectedItemColor = array.getColor(R.styleable.BottomBar_backgroundItemSelected, 0x7F000000)

        iconColor = array.getColor(R.styleable.BottomBar_iconColor, ContextCompat.getColor(context, R.color.colorPrimaryDark))
        selectedIconColor = array.getColor(R.styleable.BottomBar_iconColorSelected, ContextCompat.getColor(context, R.color.colorAccent))
        array.recycle()
        // This calls super so that the overriding setter does not store the color a second time.
        super.setBackgroundColor(backgroundColor)
    }

    /**
     * Pressed and selected share one drawable, and any other state falls back to regular.
     */
    private fun makeBackground(): StateListDrawable {
        val regular = GradientDrawable()
        regular.shape = GradientDrawable.RECTANGLE
        regular.setColor(backgroundItemColor)

        val pressed = GradientDrawable()
        pressed.shape = GradientDrawable.RECTANGLE

        pressed.setColor(backgroundSelectedItemColor)
        val sld = StateListDrawable()
        sld.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        sld.addState(intArrayOf(android.R.attr.state_selected), pressed)
        sld.addState(intArrayOf(), regular)
        return sld
    }

    private fun makeColorList(): ColorStateList {
        // These colors match statesIcon in order: pressed and selected use selectedIconColor, and
        // every other state uses iconColor.
        val colors = intArrayOf(selectedIconColor, selectedIconColor, iconColor)
        return ColorStateList(statesIcon, colors)
    }

    fun getCurrentItem() = currentItem

    /**
     * Like selectView(position), this does not consult the listener. The null check covers any
     * position getChildAt cannot resolve.
     */
    fun setCurrentItem(pos: Int) {
        if (pos < childCount) {
            val currentChild = getChildAt(currentItem)
            unselectView(currentChild)
            val newChild = getChildAt(pos)
            if (newChild != null) {
                selectView(newChild)
                currentItem = indexOfChild(newChild)
            }
        }
    }

    /**
     * This replaces the previous buttons entirely and keeps currentItem's index.
     */
    fun setItems(items: List<BottomBarItem>) {
        this.items = items
        invalidateItems()
    }

    /**
     * A new listener replaces the old one, because only one is kept.
     */
    fun setOnTabSelectedListener(onTabSelectedListener: OnTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener
    }

    companion object {
        val TAG = BottomBar::class.java.name
    }
}
