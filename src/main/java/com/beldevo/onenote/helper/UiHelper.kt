/*
 * Stateless UI helpers: each call takes the view or context it acts on and keeps nothing between
 * calls.
 */
package com.beldevo.onenote.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.text.HtmlCompat
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.beldevo.onenote.R

object UiHelper {

    /**
     * The text that the HTML renders to, without its markup.
     */
    fun fromHtml(html: String): String {
        // Compact mode separates block elements with single line breaks; toString drops the spans,
        // so entities such as &amp; come back decoded.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
    }

    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flags value of 0 hides the keyboard unconditionally; the window token ties the request
        // to the view's window.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun shareText(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // Wrapping the send intent in a chooser makes the system show a picker, titled with the
        // share string, every time.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)))
    }

    /**
     * Opens the app's page in the store.
     */
    fun rateUs(context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
    }

    fun dpToPx(context: Context, dp: Int): Int {
        // Rounds to the nearest pixel: 16 dp at density 1.5 gives 24.
        return Math.round(dp * context.resources.displayMetrics.density)
    }
}
