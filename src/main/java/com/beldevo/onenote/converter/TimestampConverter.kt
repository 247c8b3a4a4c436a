/*
 * Lets Room store Date values as epoch milliseconds and back, passing null through unchanged both
 * ways.
 */
package com.beldevo.onenote.converter

import android.arch.persistence.room.TypeConverter

import java.util.Date

class TimestampConverter {

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
