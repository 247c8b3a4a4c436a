/*
 * Formats a date as hour:minute day/month/year in the default locale, and returns an empty string
 * for null.
 */
package com.beldevo.onenote.helper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateTimeHelper {

    fun convertTimeToDateAsString(date: Date?): String {
        return date?.let {
            SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.getDefault()).format(it)
        } ?: ""
    }

}
