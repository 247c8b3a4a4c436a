package com.beldevo.onenote

import android.os.Looper
import com.beldevo.onenote.database.AppDataBase
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: each test gets a database of its own, and waits on the app's
 * background threads by idling the main looper until a condition holds.
 */
abstract class AppTest {

    @After
    fun closeDatabase() {
        val field = AppDataBase::class.java.getDeclaredField("INSTANCE")
        field.isAccessible = true
        (field.get(null) as AppDataBase?)?.close()
        field.set(null, null)
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }
}
