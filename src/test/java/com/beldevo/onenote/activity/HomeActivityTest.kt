package com.beldevo.onenote.activity

import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import com.beldevo.onenote.AppTest
import com.beldevo.onenote.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest : AppTest() {

    @Test
    fun startCreatesTheDefaultTopicAndShowsItsTab() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.notesTabs)
        waitFor { tabs.tabCount == 1 }
        assertEquals(activity.getString(R.string.default_category_name), tabs.getTabAt(0)!!.text)
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(2, navigation.menu.size())
        assertEquals(R.id.nav_notes, navigation.selectedItemId)
    }
}
