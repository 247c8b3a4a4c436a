/*
 * Exercises the home screen end to end: the notes tab with one page per topic, the topics grid,
 * the search box both share, long-press menus on notes, topic dialogs, the launch-counted rating
 * prompt and the status bar settings. Data is seeded straight into the database before home
 * starts. Each check polls the views, because lists fill from the database asynchronously. Helpers
 * switch tabs through the bottom navigation, type into the toolbar search without submitting, and
 * open the move dialog from a note's long-press menu.
 */
package com.beldevo.onenote.activity

import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.beldevo.onenote.AppTest
import com.beldevo.onenote.R
import com.beldevo.onenote.fragment.NotesFragment
import com.beldevo.onenote.fragment.TopicDialogFragment
import com.beldevo.onenote.fragment.TopicsFragment
import com.beldevo.onenote.helper.Constant
import com.beldevo.onenote.viewmodel.TopicViewModel
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The tall 2000 dp screen lets every seeded row and grid cell be laid out, so childCount equals
 * the number of items shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class HomeActivityTest : AppTest() {

    private fun search(activity: HomeActivity, query: String) {
        // The search box is the menu item's action view; false types the query without submitting,
        // and lists filter as the text changes.
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (toolbar.menu.findItem(R.id.action_search).actionView as SearchView).setQuery(query, false)
    }

    private fun showTopics(activity: HomeActivity): RecyclerView {
        // Setting the selected item runs the same listener a tap would, swapping the visible
        // fragment.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_topics
        idle()
        return activity.findViewById(R.id.topicsRecyclerView)
    }

    /**
     * Long-presses the note's row and taps Move; gives the topic dialog's list once it shows the
     * number of topics expected.
     */
    private fun moveDialogTopics(activity: HomeActivity, row: View, count: Int): RecyclerView {
        row.performLongClick()
        // Item 1 of the long-press menu is Move; other tests use 0 to share and 2 to delete.
        clickDialogItem(1)
        waitFor { activity.supportFragmentManager.fragments.any { it is TopicDialogFragment } }
        // single fails if more than one move dialog is open.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<TopicDialogFragment>().single()
        val topics = dialog.view!!.findViewById<RecyclerView>(R.id.categoryItems)
        // The dialog's list fills asynchronously, so it is returned only once it holds count rows.
        waitFor { topics.childCount == count }
        return topics
    }

    private fun topicDialogText(text: String) {
        // The topic dialog's name field is the first EditText under its decor view.
        views(latestDialog().window!!.decorView, EditText::class.java)[0].setText(text)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun startCreatesTheDefaultTopicAndShowsItsTab() {
        val activity = startHome()
        val tabs = activity.findViewById<TabLayout>(R.id.notesTabs)
        // Home creates the default topic on first start, giving exactly one tab.
        waitFor { tabs.tabCount == 1 }
        assertEquals(activity.getString(R.string.default_category_name), tabs.getTabAt(0)!!.text)
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(R.id.nav_notes, navigation.selectedItemId)
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search))
    }

    @Test
    fun topicTabListsPinnedNotesFirstThenNewest() {
        val work = addTopic("Work")
        // pinned is the oldest note but must come first; its HTML caption must show as plain text.
        addNote(work, "pinned", "<p><b>Bold</b> text</p>", createdAt = 1000, pin = true)
        for (n in 1..4) {
            // Times 6000 to 9000 are all newer than pinned, so these four appear newest first.
            addNote(work, "note $n", createdAt = 1000L * n + 5000)
        }
        val list = notesList(startHome(), "Work")
        waitFor { list.childCount == 5 }
        assertEquals(listOf("pinned", "note 4", "note 3", "note 2", "note 1"), texts(list, R.id.noteTitle))
        assertEquals("Bold text", texts(list, R.id.noteCaption)[0])
        // Only the format and the year are checked, not the clock value.
        assertTrue(texts(list, R.id.noteTime)[0].matches(Regex("\\d\\d:\\d\\d \\d\\d/\\d\\d/1970")))
        val pins = (0 until 5).map { list.getChildAt(it).findViewById<View>(R.id.notePin).visibility }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE), pins)
        val ads = (0 until 5).map { list.getChildAt(it).findViewById<AdView>(R.id.noteAdView) }
        // Only the first and fifth of the five rows carry a visible ad, and the first has been
        // asked to load.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE), ads.map { it.visibility })
        assertNotNull(ads[0].request)
    }

    @Test
    fun longPressDeletesTheNoteOnceConfirmed() {
        val note = addNote(addTopic("Work"), "groceries")
        val list = notesList(startHome(), "Work")
        waitFor { list.childCount == 1 }
        list.getChildAt(0).performLongClick()
        // Item 2 of the long-press menu is Delete.
        clickDialogItem(2)
        assertEquals(app.getString(R.string.confirm_delete, "[groceries]"), dialogMessage())
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // The row goes only after the background delete has refreshed the list.
        waitFor { list.childCount == 0 }
        assertTrue(inBackground { db.noteDao().findNotesByTitle(note.title) }!!.isEmpty())
    }

    @Test
    fun longPressSharesTitleAndCaptionAsText() {
        addNote(addTopic("Work"), "groceries", "<p>milk &amp; <i>eggs</i></p>")
        val activity = startHome()
        val list = notesList(activity, "Work")
        waitFor { list.childCount == 1 }
        list.getChildAt(0).performLongClick()
        // Item 0 of the long-press menu is Share.
        clickDialogItem(0)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Inline tags such as <i> are dropped and &amp; is decoded, as in the editor's share.
        assertEquals("groceries\n---\n\nmilk & eggs", send.getStringExtra(Intent.EXTRA_TEXT)!!.trim())
    }

    @Test
    fun longPressMovesTheNoteToThePickedTopic() {
        val work = addTopic("Work", createdAt = 2000)
        val home = addTopic("Home", createdAt = 1000)
        val note = addNote(work, "groceries")
        val activity = startHome()
        val list = notesList(activity, "Work")
        waitFor { list.childCount == 1 }
        val topics = moveDialogTopics(activity, list.getChildAt(0), 2)
        // Work is newer, so the dialog lists it first.
        assertEquals(listOf("Work", "Home"), texts(topics, R.id.categoryText))
        (topics.parent as View).findViewById<SearchView>(R.id.searchItem).setQuery(" HO", false)
        // The dialog's search ignores the leading space and the case, leaving only Home.
        waitFor { topics.childCount == 1 }
        topics.getChildAt(0).findViewById<View>(R.id.categoryText).performClick()
        waitFor { notesList(activity, "Home").childCount == 1 }
        // This toast is compared with literal text, not with a resource string.
        assertEquals("[groceries] has been moved to [Home].", ShadowToast.getTextOfLatestToast())
        assertEquals(home.id, inBackground { db.noteDao().findNotesByTitle(note.title) }!![0].topicId)
        // A topic added while home runs must become a new tab without a move dialog reopening.
        addTopic("Gamma", createdAt = 3000)
        val topicViewModel = ViewModelProviders.of(activity).get(TopicViewModel::class.java)
        // Waits until the view model's live list holds the new topic, so the activity has seen the
        // change before the dialog check.
        waitFor { topicViewModel.getAll().value?.size == 3 }
        idle()
        // The move dialog closed after the pick and must not come back when the topics change.
        assertTrue(activity.supportFragmentManager.fragments.none { it is TopicDialogFragment })
        waitFor { activity.findViewById<TabLayout>(R.id.notesTabs).tabCount == 3 && notesList(activity, "Home").childCount == 1 }
        val again = moveDialogTopics(activity, notesList(activity, "Home").getChildAt(0), 3)
        // The next move dialog includes Gamma, newest first.
        assertEquals(listOf("Gamma", "Work", "Home"), texts(again, R.id.categoryText))
    }

    @Test
    fun searchFiltersEachTopicsNotesByTitleOrCaptionIgnoringCase() {
        val work = addTopic("Work", createdAt = 2000)
        val home = addTopic("Home", createdAt = 1000)
        // Report is pinned and newer than Meeting, so it heads the Work page.
        addNote(work, "Report", "<p>for the boss</p>", createdAt = 2, pin = true)
        addNote(work, "Meeting", "<p>monday</p>", createdAt = 1)
        // BOSS in capitals still matches Boss: search ignores case and looks at captions too.
        addNote(home, "Shopping", "<p>milk for the BOSS's cat</p>")
        val activity = startHome()
        val workList = notesList(activity, "Work")
        val homeList = notesList(activity, "Home")
        waitFor { workList.childCount == 2 && homeList.childCount == 1 }
        search(activity, "Boss")
        waitFor { workList.childCount == 1 }
        assertEquals(listOf("Report"), texts(workList, R.id.noteTitle))
        assertEquals(listOf("Shopping"), texts(homeList, R.id.noteTitle))
        search(activity, "MEET")
        waitFor { homeList.childCount == 0 }
        assertEquals(listOf("Meeting"), texts(workList, R.id.noteTitle))
        // Markup is not searched: no note matches </p>, although every caption contains it.
        search(activity, "</p>")
        waitFor { workList.childCount == 0 }
        // An empty query restores every note, with the pin still shown.
        search(activity, "")
        waitFor { workList.childCount == 2 && homeList.childCount == 1 }
        assertEquals(View.VISIBLE, workList.getChildAt(0).findViewById<View>(R.id.notePin).visibility)
        // Moves Meeting (row 1) to Home, the second topic in the dialog; a later search must then
        // find it on its new page.
        moveDialogTopics(activity, workList.getChildAt(1), 2).getChildAt(1).findViewById<View>(R.id.categoryText).performClick()
        waitFor { homeList.childCount == 2 }
        search(activity, "MONDAY")
        waitFor { workList.childCount == 0 && homeList.childCount == 1 }
        assertEquals(listOf("Meeting"), texts(homeList, R.id.noteTitle))
    }

    @Test
    fun recreatedHomeKeepsOneOfEachTabAndItsPagesStillSearch() {
        addNote(addTopic("Work", createdAt = 2000), "Report")
        addNote(addTopic("Home", createdAt = 1000), "Shopping")
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Leaves the topics tab active before recreating, so restoring that state is covered.
        showTopics(controller.get())
        val activity = controller.recreate().get()
        val fragments = activity.supportFragmentManager.fragments
        // Recreation must not add duplicate fragments: exactly one topics and one notes fragment,
        // in that order.
        assertEquals(listOf(TopicsFragment::class.java, NotesFragment::class.java), fragments.map { it.javaClass })
        // The restored active fragment is the topics one, shown, with the notes fragment hidden.
        assertTrue(activity.active is TopicsFragment && !activity.active.isHidden && fragments[1].isHidden)
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_notes
        waitFor { notesList(activity, "Work").childCount == 1 && notesList(activity, "Home").childCount == 1 }
        val workList = notesList(activity, "Work")
        val homeList = notesList(activity, "Home")
        // Pages restored after recreation still react to the search box.
        search(activity, "shop")
        waitFor { workList.childCount == 0 }
        assertEquals(listOf("Shopping"), texts(homeList, R.id.noteTitle))
    }

    @Test
    fun topicsTabShowsCountsPinsAndOpensTheTopicsNotes() {
        val work = addTopic("Work", createdAt = 1000)
        addTopic("Home", createdAt = 2000)
        addNote(work, "one")
        addNote(work, "two")
        val activity = startHome()
        val grid = showTopics(activity)
        // Home is newer, so it comes first with 0 items; each count reads as (N items).
        waitFor { grid.childCount == 2 && texts(grid, R.id.noteCount) == listOf("(0 items)", "(2 items)") }
        // Topics are laid out in a grid of two columns.
        assertEquals(2, (grid.layoutManager as android.support.v7.widget.GridLayoutManager).spanCount)
        assertEquals(listOf("Home", "Work"), texts(grid, R.id.categoryName))
        assertNotNull(activity.findViewById<AdView>(R.id.topicsAdView).request)
        // Recorded so the check after pinning can show that rebinding the cells added no lifecycle
        // observers.
        val observers = (activity.lifecycle as LifecycleRegistry).observerCount
        grid.getChildAt(1).findViewById<View>(R.id.categoryPin).performClick()
        // Pinning Work moves it ahead of the newer Home.
        waitFor { texts(grid, R.id.categoryName) == listOf("Work", "Home") }
        assertEquals(observers, (activity.lifecycle as LifecycleRegistry).observerCount)
        addNote(work, "three")
        // Counts stay live after the reorder: the third note shows on Work's cell.
        waitFor { texts(grid, R.id.noteCount) == listOf("(3 items)", "(0 items)") }
        assertTrue(inBackground { db.topicDao().findTopicByName("Work") }!!.pin)
        // Child 1 is now Home; tapping it must open the notes tab with tab position 1 selected.
        grid.getChildAt(1).performClick()
        idle()
        assertTrue(activity.active is NotesFragment)
        assertEquals(R.id.nav_notes, activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        assertEquals(1, activity.findViewById<TabLayout>(R.id.notesTabs).selectedTabPosition)
    }

    @Test
    fun deletingATopicAsksFirstAndIsHiddenForTheLastTopic() {
        val work = addTopic("Work", createdAt = 1000)
        addTopic("Home", createdAt = 2000)
        addNote(work, "one")
        val grid = showTopics(startHome())
        waitFor { grid.childCount == 2 }
        // With two topics the delete icon is shown.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById<View>(R.id.categoryDelete).visibility)
        grid.getChildAt(1).findViewById<View>(R.id.categoryDelete).performClick()
        idle()
        // The negative button cancels, and Work stays.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertNotNull(inBackground { db.topicDao().findTopicByName("Work") })
        grid.getChildAt(1).findViewById<View>(R.id.categoryDelete).performClick()
        idle()
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor { grid.childCount == 1 }
        // The only topic left hides its delete icon as INVISIBLE, which keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById<View>(R.id.categoryDelete).visibility)
        // Deleting a topic also removes its notes.
        assertTrue(inBackground { db.noteDao().findNotesByTitle("one") }!!.isEmpty())
    }

    @Test
    fun topicsButtonAddsANamedTopic() {
        val activity = startHome()
        val grid = showTopics(activity)
        waitFor { grid.childCount == 1 }
        activity.findViewById<View>(R.id.topicsFab).performClick()
        idle()
        // Surrounding spaces are trimmed from the name.
        topicDialogText("  Work ")
        waitFor { grid.childCount == 2 }
        assertEquals("Work", texts(grid, R.id.categoryName)[0])
        activity.findViewById<View>(R.id.topicsFab).performClick()
        topicDialogText(" ")
        // A blank name is refused with a toast.
        assertEquals(app.getString(R.string.please_enter_name), ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.topicsFab).performClick()
        topicDialogText("WORK")
        // Names clash regardless of case, and the toast gives the stored name.
        assertEquals(app.getString(R.string.topic_exists, "Work"), ShadowToast.getTextOfLatestToast())
        idle()
        // The refused names added no cells.
        assertEquals(2, grid.childCount)
    }

    @Test
    fun editIconRenamesTheTopic() {
        addTopic("Wrok")
        val grid = showTopics(startHome())
        waitFor { grid.childCount == 1 }
        grid.getChildAt(0).findViewById<View>(R.id.categoryEdit).performClick()
        idle()
        // The edit dialog opens with the current name filled in.
        assertEquals("Wrok", views(latestDialog().window!!.decorView, EditText::class.java)[0].text.toString())
        topicDialogText("Work")
        waitFor { texts(grid, R.id.categoryName) == listOf("Work") }
        // Renaming replaces the name instead of adding a topic.
        assertNull(inBackground { db.topicDao().findTopicByName("Wrok") })
    }

    @Test
    fun searchOnTheTopicsTabFiltersTopicsByName() {
        addTopics("Work", "Homework", "Garden")
        val activity = startHome()
        val grid = showTopics(activity)
        waitFor { grid.childCount == 3 }
        // The name match trims the query and ignores case, and the order stays newest first.
        search(activity, " WORK ")
        waitFor { grid.childCount == 2 }
        assertEquals(listOf("Work", "Homework"), texts(grid, R.id.categoryName))
        search(activity, "")
        waitFor { grid.childCount == 3 }
        activity.findViewById<View>(R.id.topicsFab).performClick()
        idle()
        topicDialogText("Woodwork")
        waitFor { grid.childCount == 4 }
        search(activity, "work")
        waitFor { grid.childCount == 3 }
        // Woodwork is the newest topic, so it leads the filtered list.
        assertEquals(listOf("Woodwork", "Work", "Homework"), texts(grid, R.id.categoryName))
        search(activity, "gard")
        waitFor { texts(grid, R.id.categoryName) == listOf("Garden") }
        grid.getChildAt(0).performClick()
        idle()
        // Tapping a filtered cell opens that topic's page.
        assertEquals("Garden", activity.findViewById<TabLayout>(R.id.notesTabs).run { getTabAt(selectedTabPosition)!!.text })
    }

    @Test
    fun ratingPromptOnEveryThirdLaunchUntilAnswered() {
        // The prompt waits for the third launch.
        startHome()
        startHome()
        assertNull(ShadowDialog.getLatestDialog())
        startHome()
        assertEquals(app.getString(R.string.rate_us_message), dialogMessage())
        // The neutral button leaves the question open, so the prompt returns on the sixth launch.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL)
        // Reset so getLatestDialog reflects only dialogs from the launches that follow.
        ShadowDialog.reset()
        startHome()
        startHome()
        assertNull(ShadowDialog.getLatestDialog())
        startHome()
        // The positive button records the app as rated and opens this package's store page.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        val pref = PreferenceManager.getDefaultSharedPreferences(app)
        assertTrue(pref.getBoolean(Constant.KEY_RATED_APP, false))
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.beldevo.onenote", store.dataString)
        ShadowDialog.reset()
        // Once answered, three more launches bring no prompt.
        repeat(3) { startHome() }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun noThanksEndsThePromptAndTheCounterWrapsAt30000() {
        val pref = PreferenceManager.getDefaultSharedPreferences(app)
        // A stored count of 30000 wraps to 1 on the next launch, and that launch shows no prompt.
        pref.edit().putInt(Constant.KEY_OPEN_APP_COUNTER, 30000).apply()
        startHome()
        assertEquals(1, pref.getInt(Constant.KEY_OPEN_APP_COUNTER, 0))
        assertNull(ShadowDialog.getLatestDialog())
        pref.edit().putInt(Constant.KEY_OPEN_APP_COUNTER, 29999).apply()
        // From 29999 the launch reaches 30000, a multiple of three, so the prompt shows.
        startHome()
        // The negative button also marks the app as rated but opens nothing.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(pref.getBoolean(Constant.KEY_RATED_APP, false))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun statusBarFollowsTheActivitysSettings() {
        val activity = startHome()
        // Each setter is applied to the decor view at once.
        activity.isFullScreen = true
        activity.isStatusBarTextDark = true
        // Full screen with dark text combines the light-status-bar, layout-stable and
        // layout-fullscreen flags.
        val flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        assertEquals(flags, activity.window.decorView.systemUiVisibility)
        activity.isFullScreen = false
        activity.statusBarColorResId = R.color.color_black
        // Leaving full screen keeps only the light-status-bar flag.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, activity.window.decorView.systemUiVisibility)
        // The color resource resolves to opaque black.
        assertEquals(0xFF000000.toInt(), activity.window.statusBarColor)
        assertFalse(activity.isFinishing)
    }
}
