/*
 * Stand-in for the rich-text editor library (com.chinalwb.are), which no registry here serves: a
 * small working replacement written from the app's calls. The caption editor keeps its formatting
 * as Android spans and reads and writes it as HTML through HtmlCompat.
 */
package com.chinalwb.are

import android.content.Context
import android.support.v4.text.HtmlCompat
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.EditText
import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault

class AREditText(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {

    /**
     * The text with its formatting, as HTML: one element a paragraph.
     */
    val html: String
        get() = HtmlCompat.toHtml(text, HtmlCompat.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL)

    /**
     * Shows the HTML as formatted text, less the line break that ends its last paragraph.
     */
    fun fromHtml(html: String?) {
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT))
        if (text.endsWith("\n")) {
            text.delete(text.length - 1, text.length)
        }
        setText(text)
    }

    /**
     * The toolbar's items format this editor from then on.
     */
    fun setToolbar(toolbar: ARE_ToolbarDefault?) {
        toolbar?.editText = this
    }
}
