/*
 * Checks that DateTimeHelper writes a date as hours:minutes day/month/year and null as an empty
 * string, and that TimestampConverter passes null through both ways and turns a Date back into an
 * equal one.
 */
package com.beldevo.onenote.helper

import com.beldevo.onenote.converter.TimestampConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Calendar
import java.util.Date

class DateTimeHelperTest {

    @Test
    fun timesShowAsHoursMinutesDayMonthYearAndNullAsEmpty() {
        // Only year to minute are set, and the seconds stay from the current time, which the
        // expected text leaves out.
        val date = Calendar.getInstance().apply { set(2021, Calendar.JULY, 3, 14, 5) }.time
        assertEquals("14:05 03/07/2021", DateTimeHelper.convertTimeToDateAsString(date))
        assertEquals("", DateTimeHelper.convertTimeToDateAsString(null))
    }

    @Test
    fun storedTimestampsPassNullBothWays() {
        val converter = TimestampConverter()
        assertNull(converter.fromTimestamp(null))
        assertNull(converter.dateToTimestamp(null))
        assertEquals(Date(1234), converter.fromTimestamp(converter.dateToTimestamp(Date(1234))))
    }
}
