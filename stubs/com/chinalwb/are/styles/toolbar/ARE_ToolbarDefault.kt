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

    fun getToolItems(): List<ARE_ToolItem> {
        return toolItems
    }
}
