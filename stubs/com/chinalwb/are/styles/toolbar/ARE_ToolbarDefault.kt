/*
 * Stand-in for the rich-text editor library's toolbar (see AREditText): a row of tool items that
 * format the editor linked with it.
 */
package com.chinalwb.are.styles.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.chinalwb.are.AREditText
import com.chinalwb.are.styles.toolitems.ARE_ToolItem

class ARE_ToolbarDefault(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    var editText: AREditText? = null
    private val itemsLayout = LinearLayout(context)
    private val toolItems = ArrayList<ARE_ToolItem>()

    init {
        addView(itemsLayout)
    }

    fun addToolbarItem(item: ARE_ToolItem) {
        item.toolbar = this
        toolItems.add(item)
        itemsLayout.addView(item.getView(context))
    }

    /**
     * The row of items starts no further left than the toolbar's edge, whatever gravity it is
     * given, so that every item can be scrolled to.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        itemsLayout.offsetLeftAndRight(-Math.min(itemsLayout.left, 0))
    }

    fun getToolItems(): List<ARE_ToolItem> {
        return toolItems
    }
}
