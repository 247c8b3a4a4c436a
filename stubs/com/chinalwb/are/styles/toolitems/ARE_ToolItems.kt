/*
 * Stand-in for the rich-text editor library's tool items (see AREditText): each is a button that
 * formats the current paragraphs or the selection of the editor linked with its toolbar, with
 * Android's spans that HtmlCompat writes and reads back.
 */
package com.chinalwb.are.styles.toolitems

import android.content.Context
import android.text.Editable
import android.text.Layout
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.text.style.BulletSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import com.chinalwb.are.AREditText
import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault

abstract class ARE_ToolItem(private val label: String) {
    var toolbar: ARE_ToolbarDefault? = null
    private var view: View? = null

    fun getView(context: Context): View {
        return view ?: Button(context).apply {
            text = label
            setOnClickListener { toolbar?.editText?.let { format(it) } }
        }.also { view = it }
    }

    abstract fun format(editText: AREditText)

    /**
     * Start and end (past its line break) of each paragraph that the selection touches.
     */
    protected fun paragraphs(editText: AREditText): List<Pair<Int, Int>> {
        val text = editText.text
        val to = Math.max(editText.selectionStart, editText.selectionEnd)
        val result = ArrayList<Pair<Int, Int>>()
        var start = text.lastIndexOf('\n', Math.min(editText.selectionStart, editText.selectionEnd) - 1) + 1
        do {
            val lineBreak = text.indexOf('\n', start)
            val end = if (lineBreak < 0) text.length else lineBreak + 1
            result.add(Pair(start, end))
            start = end
        } while (start < to)
        return result
    }

    protected fun setParagraphSpan(text: Editable, span: Any, paragraph: Pair<Int, Int>) {
        text.setSpan(span, paragraph.first, paragraph.second, Spanned.SPAN_PARAGRAPH)
    }
}

/**
 * Numbers the paragraphs 1., 2., ... in their text.
 */
class ARE_ToolItem_ListNumber : ARE_ToolItem("1.") {
    override fun format(editText: AREditText) {
        val paragraphs = paragraphs(editText)
        for (index in paragraphs.indices.reversed()) {
            editText.text.insert(paragraphs[index].first, "${index + 1}. ")
        }
    }
}

/**
 * Bullets the paragraphs, or takes the bullets off paragraphs that have them.
 */
class ARE_ToolItem_ListBullet : ARE_ToolItem("\u2022") {
    override fun format(editText: AREditText) {
        val text = editText.text
        for (paragraph in paragraphs(editText)) {
            val bullets = text.getSpans(paragraph.first, paragraph.second, BulletSpan::class.java)
            if (bullets.isEmpty()) {
                setParagraphSpan(text, BulletSpan(), paragraph)
            } else {
                bullets.forEach { text.removeSpan(it) }
            }
        }
    }
}

open class ARE_ToolItem_Alignment(label: String, private val alignment: Layout.Alignment) : ARE_ToolItem(label) {
    override fun format(editText: AREditText) {
        val text = editText.text
        for (paragraph in paragraphs(editText)) {
            text.getSpans(paragraph.first, paragraph.second, AlignmentSpan::class.java).forEach { text.removeSpan(it) }
            setParagraphSpan(text, AlignmentSpan.Standard(alignment), paragraph)
        }
    }
}

class ARE_ToolItem_AlignmentLeft : ARE_ToolItem_Alignment("Left", Layout.Alignment.ALIGN_NORMAL)

class ARE_ToolItem_AlignmentCenter : ARE_ToolItem_Alignment("Centre", Layout.Alignment.ALIGN_CENTER)

class ARE_ToolItem_AlignmentRight : ARE_ToolItem_Alignment("Right", Layout.Alignment.ALIGN_OPPOSITE)

/**
 * Links the selected text to the address that it spells.
 */
class ARE_ToolItem_Link : ARE_ToolItem("Link") {
    override fun format(editText: AREditText) {
        val start = Math.min(editText.selectionStart, editText.selectionEnd)
        val end = Math.max(editText.selectionStart, editText.selectionEnd)
        if (start < end) {
            val text = editText.text
            text.setSpan(URLSpan(text.substring(start, end)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
