/*
 * Drives the note editor through the home screen. A new note is opened from the Notes tab's button
 * and an existing one by tapping its row. Each scenario then works the toolbar menu, the topic
 * popup or the caption editor, and checks what reached the database, the toasts or the share
 * intent. open waits until the topic label is filled, and menu and click idle the looper so menu
 * rebuilds are visible. Note lookups go straight to the DAO, so they run off the main thread.
 */
package com.beldevo.onenote.activity

import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.app.NavUtils
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.style.AlignmentSpan
import android.text.style.BulletSpan
import android.text.style.URLSpan
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.beldevo.onenote.AppTest
import com.beldevo.onenote.R
import com.chinalwb.are.AREditText
import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault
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
import org.robolectric.shadows.ShadowToast

/**
 * The tall 2000 dp screen lets every seeded row be laid out, which the childCount and texts checks
 * rely on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class AddNoteActivityTest : AppTest() {

    private fun open(intent: Intent): AddNoteActivity {
        val activity = Robolectric.buildActivity(AddNoteActivity::class.java, intent).setup().get()
        // The topic label stays empty until the editor has loaded; waiting on it keeps later steps
        // from racing that load.
        waitFor { category(activity).text.isNotEmpty() }
        return activity
    }

    /**
     * Starts home and taps the Notes tab's button.
     */
    private fun openNew(): AddNoteActivity {
        val home = startHome()
        // The button is tapped only once a tab exists, that is, once home has loaded its topics.
        waitFor { home.findViewById<TabLayout>(R.id.notesTabs).tabCount > 0 }
        home.findViewById<View>(R.id.notesFab).performClick()
        // Robolectric records the started intent instead of launching it, so it is replayed here
        // to build the editor.
        return open(shadowOf(app).nextStartedActivity)
    }

    /**
     * Starts home and taps the note's row; home stays on.
     */
    private fun openNote(home: HomeActivity, topicName: String, row: Int = 0): AddNoteActivity {
        val list = notesList(home, topicName)
        // The row must be laid out before it can be tapped.
        waitFor { list.childCount > row }
        list.getChildAt(row).performClick()
        return open(shadowOf(app).nextStartedActivity)
    }

    private fun category(activity: AddNoteActivity) = activity.findViewById<TextView>(R.id.addCategory)
    private fun title(activity: AddNoteActivity) = activity.findViewById<EditText>(R.id.addTitle)
    private fun caption(activity: AddNoteActivity) = activity.findViewById<AREditText>(R.id.addCaption)

    private fun menu(activity: AddNoteActivity): Menu {
        // Idling first lets a pending menu invalidation rebuild the toolbar menu before it is
        // read.
        idle()
        return activity.findViewById<Toolbar>(R.id.toolbar).menu
    }

    private fun click(activity: AddNoteActivity, item: Int) {
        // Runs the item as a menu selection, the way a toolbar tap reaches the activity's options
        // handler.
        menu(activity).performIdentifierAction(item, 0)
        idle()
    }

    private fun save(activity: AddNoteActivity, title: String, caption: String) {
        title(activity).setText(title)
        caption(activity).setText(caption)
        click(activity, R.id.note_action_save)
    }

    /**
     * Opens the topic popup and types the query into its search.
     */
    private fun searchTopics(activity: AddNoteActivity, query: String): RecyclerView {
        category(activity).performClick()
        idle()
        // The popup is outside the activity's view tree, so it is reached through the latest popup
        // window Robolectric recorded.
        val popup = shadowOf(app).latestPopupWindow.contentView
        // false types the query without submitting it; the list filters on the text change alone.
        popup.findViewById<SearchView>(R.id.searchItem).setQuery(query, false)
        idle()
        return popup.findViewById(R.id.categoryItems)
    }

    private fun pickTopic(activity: AddNoteActivity, query: String) {
        // Taps the first filtered row's label, so the query must narrow the list to the wanted
        // topic.
        searchTopics(activity, query).getChildAt(0).findViewById<View>(R.id.categoryText).performClick()
        idle()
    }

    /**
     * Queries on a worker thread; the !! fails if the DAO returns null.
     */
    private fun notes(title: String) = inBackground { db.noteDao().findNotesByTitle(title) }!!

    @Test
    fun notesButtonOpensANewNoteInEditModeAndSaveStoresIt() {
        val activity = openNew()
        // With no topics seeded, the editor shows the default topic that home created.
        assertEquals(app.getString(R.string.default_category_name), category(activity).text.toString())
        assertNotNull(menu(activity).findItem(R.id.note_action_save))
        // A new note offers save but not delete until it is stored.
        assertNull(menu(activity).findItem(R.id.note_action_delete))
        // A non-null request means the banner ad was asked to load.
        assertNotNull(activity.findViewById<AdView>(R.id.addNoteAdView).request)
        // The padded title must be trimmed, since the lookup by the bare title finds it.
        save(activity, " Groceries ", "milk")
        val note = notes("Groceries").single()
        // Loading the stored HTML back into the editor gives the typed caption, and the check
        // below shows it was stored as markup.
        assertEquals("milk", caption(activity).apply { fromHtml(note.caption) }.text.toString().trim())
        assertTrue(note.caption.startsWith("<p"))
        // After a save the menu switches to view mode: save gone, delete shown.
        assertNull(menu(activity).findItem(R.id.note_action_save))
        assertNotNull(menu(activity).findItem(R.id.note_action_delete))
    }

    @Test
    fun topicPopupFiltersTopicsAndCreatesTheTypedOne() {
        addTopics("Work", "Homework", "Garden")
        val activity = openNew()
        // Work is the newest topic, so a new note starts in it.
        assertEquals("Work", category(activity).text.toString())
        // The leading space and the case are ignored, and matches keep newest-first order.
        val rows = searchTopics(activity, " WORK")
        assertEquals(listOf("Work", "Homework"), texts(rows, R.id.categoryText))
        pickTopic(activity, "home")
        assertEquals("Homework", category(activity).text.toString())
        // A query that matches no topic offers one row to create it, labelled with the create-new
        // text and the name.
        assertEquals(listOf("${app.getString(R.string.create_new)} Shed"), texts(searchTopics(activity, "Shed"), R.id.categoryText))
        pickTopic(activity, "Shed")
        assertEquals("Shed", category(activity).text.toString())
        // The lowercase lookup expects names to match regardless of case; waiting makes sure the
        // new topic exists before a note is saved into it.
        waitFor { inBackground { db.topicDao().findTopicByName("shed") } != null }
        save(activity, "Tools", "saw")
        // The note lands in the topic created from the popup.
        assertEquals(inBackground { db.topicDao().findTopicByName("Shed") }!!.id, notes("Tools").single().topicId)
        // Focusing the title puts the saved note back in edit mode, so save returns to the menu.
        title(activity).requestFocus()
        save(activity, "Tools", "saw, drill")
        // single() throws if the second save added a row, so the check passes only when the same
        // note was updated.
        waitFor { notes("Tools").single().caption.contains("drill") }
    }

    @Test
    fun tappedNoteOpensInViewModeAndFocusingEditsIt() {
        // The caption is stored as HTML; the editor must show it rendered, without tags.
        addNote(addTopic("Work"), "Groceries", "<p>milk</p>")
        val activity = openNote(startHome(), "Work")
        assertEquals("Groceries", title(activity).text.toString())
        assertEquals("milk", caption(activity).text.toString().trim())
        assertNull(menu(activity).findItem(R.id.note_action_save))
        listOf(R.id.note_action_delete, R.id.note_action_share, R.id.note_action_pin_on_top).forEach {
            assertNotNull(menu(activity).findItem(it))
        }
        // Focus alone moves the note into edit mode.
        title(activity).requestFocus()
        assertNotNull(menu(activity).findItem(R.id.note_action_save))
        save(activity, "Shopping", "milk, eggs")
        waitFor { notes("Shopping").isNotEmpty() }
        // Renaming updates the existing note, so the old title no longer exists.
        assertTrue(notes("Groceries").isEmpty())
        assertTrue(notes("Shopping").single().caption.contains("milk, eggs"))
        assertNull(menu(activity).findItem(R.id.note_action_save))
    }

    @Test
    fun blankTopicTitleOrCaptionIsRefused() {
        val activity = openNew()
        // A title of spaces counts as blank and is refused with a toast.
        save(activity, " ", "milk")
        assertEquals(app.getString(R.string.please_enter_title), ShadowToast.getTextOfLatestToast())
        // An empty caption is refused with the same please-enter-title toast, not a message of its
        // own.
        save(activity, "Groceries", "")
        assertEquals(app.getString(R.string.please_enter_title), ShadowToast.getTextOfLatestToast())
        assertTrue(notes("Groceries").isEmpty())
        // Refused saves leave the editor in edit mode.
        assertNotNull(menu(activity).findItem(R.id.note_action_save))
    }

    @Test
    fun aTitleIsRefusedInATopicThatHoldsItAndAllowedInAnother() {
        // Work is newer, so a new note starts in Work.
        val work = addTopic("Work", createdAt = 2000)
        val home = addTopic("Home", createdAt = 1000)
        addNote(work, "Groceries")
        addNote(home, "Plants")
        val activity = openNew()
        // Titles clash regardless of case within a topic: GROCERIES is refused because Work holds
        // Groceries, and the toast names the title as typed.
        save(activity, "GROCERIES", "milk")
        assertEquals(app.getString(R.string.note_exists, "GROCERIES", "Work"), ShadowToast.getTextOfLatestToast())
        assertEquals(1, notes("Groceries").size)
        pickTopic(activity, "Home")
        // After switching to Home the same text saves, leaving a Groceries note in each topic.
        click(activity, R.id.note_action_save)
        waitFor { notes("Groceries").size == 2 }

        // Row 1 of Home is Plants, because the Groceries note just saved there is listed first.
        val plants = openNote(startHome(), "Home", row = 1)
        assertEquals("Plants", title(plants).text.toString())
        pickTopic(plants, "Work")
        // Moving a note into a topic that already holds its new title is refused, and the note
        // stays in Home.
        save(plants, "Groceries", "water")
        assertEquals(app.getString(R.string.note_exists, "Groceries", "Work"), ShadowToast.getTextOfLatestToast())
        assertEquals(home.id, notes("Plants").single().topicId)
        // Row 0 of Home is the Groceries note saved there above.
        val moved = openNote(startHome(), "Home")
        pickTopic(moved, "Work")
        // Saving Groceries into Work must keep failing however often it is tried, and the editor
        // stays in edit mode.
        repeat(2) { click(moved, R.id.note_action_save) }
        assertNotNull(menu(moved).findItem(R.id.note_action_save))
    }

    @Test
    fun pinSwapsTheIconAndListsTheNoteFirst() {
        val work = addTopic("Work")
        // older has the earlier timestamp, so it sits in row 1 until pinned.
        addNote(work, "newer", createdAt = 2000)
        addNote(work, "older", createdAt = 1000)
        val home = startHome()
        val activity = openNote(home, "Work", row = 1)
        // createdFromResId names the drawable the icon was built from; before pinning it is the
        // outlined bookmark.
        val unpinned = shadowOf(menu(activity).findItem(R.id.note_action_pin_on_top).icon).createdFromResId
        assertEquals(R.drawable.ic_bookmark_border_white_24dp, unpinned)
        click(activity, R.id.note_action_pin_on_top)
        assertEquals(R.drawable.ic_bookmark_white_24dp, shadowOf(menu(activity).findItem(R.id.note_action_pin_on_top).icon).createdFromResId)
        val list = notesList(home, "Work")
        // Pinning goes to the database and home's open list reorders itself, so the list is polled
        // instead of reopened.
        waitFor { texts(list, R.id.noteTitle) == listOf("older", "newer") }
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.notePin).visibility)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.notePin).visibility)
        assertTrue(notes("older").single().pin)
    }

    @Test
    fun deleteAsksThenRemovesTheNoteAndGoesHome() {
        addNote(addTopic("Work"), "Groceries")
        val activity = openNote(startHome(), "Work")
        // Delete asks first; the message shows the title in brackets.
        click(activity, R.id.note_action_delete)
        assertEquals(app.getString(R.string.confirm_delete, "[Groceries]"), dialogMessage())
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // Home is declared as the editor's parent activity, where up-navigation leads.
        assertEquals(HomeActivity::class.java.name, NavUtils.getParentActivityIntent(activity)!!.component!!.className)
        // Removal runs in the background, so the database is polled until the note is gone.
        waitFor { notes("Groceries").isEmpty() }
    }

    @Test
    fun shareSendsTitleAndCaptionAsText() {
        addNote(addTopic("Work"), "Groceries", "<p>milk &amp; <b>eggs</b></p>")
        val activity = openNote(startHome(), "Work")
        click(activity, R.id.note_action_share)
        // The started activity is the chooser; the send intent travels inside it as EXTRA_INTENT.
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        // The text is the title, a dashed line and a blank line, then the caption as plain text
        // with entities decoded and tags dropped.
        assertEquals("Groceries\n---\n\nmilk & eggs", send.getStringExtra(Intent.EXTRA_TEXT)!!.trim())
    }

    @Test
    fun captionToolbarFormatsTheCaptionAndItIsSavedAsHtml() {
        val activity = openNew()
        val toolbar = activity.findViewById<ARE_ToolbarDefault>(R.id.areToolbar)
        // The formatting toolbar shows only while the caption has focus.
        assertEquals(View.GONE, toolbar.visibility)
        val caption = caption(activity)
        caption.requestFocus()
        assertEquals(View.VISIBLE, toolbar.visibility)
        caption.setText("milk\neggs\nbread\nexample.com")
        // getView builds each tool's button; indices follow the toolbar's order of tools.
        val items = toolbar.getToolItems().map { it.getView(activity) }
        fun format(item: Int, start: Int, end: Int = start) {
            caption.setSelection(start, end)
            items[item].performClick()
        }
        // Offsets 0 to 9 select milk, the line break and eggs; tool 0 numbers those two lines.
        format(0, 0, 9)
        // The numbers are inserted into the text itself, so every later offset counts them.
        assertEquals("1. milk\n2. eggs\nbread\nexample.com", caption.text.toString())
        format(1, 17)
        format(2, 2)
        format(3, 10)
        format(4, 25)
        // With the numbers in, each numbered line takes 8 characters and bread 6, so offsets 22 to
        // 33 span exactly example.com.
        format(5, 22, 33)
        title(activity).setText("Shopping")
        // The save also clears the caption's focus, which hides the toolbar again, as the last
        // checks show.
        click(activity, R.id.note_action_save)
        val html = notes("Shopping").single().caption
        // Each style must reach the stored HTML, including the link made from the selected text.
        listOf("text-align:start", "text-align:center", "<li", "text-align:end", "<a href=\"example.com\">example.com</a>").forEach {
            assertTrue(it, html.contains(it))
        }
        // Reloading the stored HTML must rebuild the spans: one bullet, three alignments and the
        // link.
        caption.fromHtml(html)
        assertEquals(1, caption.text.getSpans(0, caption.length(), BulletSpan::class.java).size)
        assertEquals(3, caption.text.getSpans(0, caption.length(), AlignmentSpan::class.java).size)
        assertEquals("example.com", caption.text.getSpans(0, caption.length(), URLSpan::class.java).single().url)
        // The reloaded text must serialize back to exactly the stored HTML.
        assertEquals(html, caption.html.trim())
        assertFalse(caption.hasFocus())
        assertEquals(View.GONE, toolbar.visibility)
    }
}
