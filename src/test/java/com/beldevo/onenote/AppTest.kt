/*
 * Gives tests seed data and ways to reach and drive the UI. Inserts return the entity with its
 * generated id filled in. Lookups walk the fragment and view trees. Dialog clicks are followed by
 * an idle, so their handlers run before the next assertion.
 */
package com.beldevo.onenote

import android.app.Application
import android.arch.lifecycle.ViewModelProvider
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.beldevo.onenote.activity.HomeActivity
import com.beldevo.onenote.data.Note
import com.beldevo.onenote.data.Topic
import com.beldevo.onenote.database.AppDataBase
import com.beldevo.onenote.fragment.NotesFragment
import com.beldevo.onenote.fragment.NotesFromTopicFragment
import com.beldevo.onenote.helper.Constant
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date
import java.util.concurrent.FutureTask

/**
 * Base of the app's tests: each test gets a database and view models of its own (both are kept in
 * statics that outlive a test's application), fills it off the main thread as
 * Room requires, and waits on the app's background threads by idling the main looper until a
 * condition holds.
 */
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * The non-null assertion fails at once if the app's database cannot be built.
     */
    val db: AppDataBase get() = AppDataBase.getInstance(app)!!

    @After
    fun closeDatabase() {
        // Reflection reaches the private INSTANCE singleton; closing and then clearing it makes
        // the next getInstance open a new database.
        val database = AppDataBase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (database.get(null) as AppDataBase?)?.close()
        database.set(null, null)
        // Clearing the factory's cached instance stops it holding on to the previous test's
        // application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    fun <T> inBackground(block: () -> T): T {
        // get blocks until the block finishes on its own thread and rethrows any failure wrapped
        // in an ExecutionException.
        return FutureTask(block).also { Thread(it).start() }.get()
    }

    fun addTopic(name: String, createdAt: Long = 0, pin: Boolean = false): Topic {
        val topic = Topic(name = name, createdAt = Date(createdAt), pin = pin)
        // The row id the DAO returns becomes the topic's id, so notes added later can point at it.
        topic.id = inBackground { db.topicDao().insert(topic) }
        return topic
    }

    /**
     * Topics listed in the order given: each is older than the one before.
     */
    fun addTopics(vararg names: String) {
        // With three names the creation times are 3000, 2000 and 1000, so the first name is the
        // newest.
        names.forEachIndexed { index, name -> addTopic(name, createdAt = 1000L * (names.size - index)) }
    }

    fun addNote(topic: Topic, title: String, caption: String = "caption", createdAt: Long = 0, pin: Boolean = false): Note {
        val note = Note(topicId = topic.id, title = title, caption = caption, createdAt = Date(createdAt), pin = pin)
        note.noteId = inBackground { db.noteDao().insert(note) }
        return note
    }

    fun startHome(): HomeActivity {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views exist when this returns.
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    /**
     * The notes list of the topic's tab.
     */
    fun notesList(activity: HomeActivity, topicName: String): RecyclerView {
        val notesFragment = activity.supportFragmentManager.fragments.first { it is NotesFragment }
        // Each topic page is a NotesFromTopicFragment whose arguments carry its Topic; first
        // throws if no page has that name.
        return notesFragment.childFragmentManager.fragments.filterIsInstance<NotesFromTopicFragment>().first {
            (it.arguments!!.getSerializable(Constant.KEY_TOPIC) as Topic).name == topicName
        }.view as RecyclerView
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun waitFor(condition: () -> Boolean) {
        // Polls for up to ten seconds, sleeping 10 ms between tries so background work can
        // progress.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            idle()
            if (condition()) return
            // The condition is checked before the deadline, so a condition that turns true on the
            // last try still passes.
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    fun latestDialog(): AlertDialog {
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    fun dialogMessage(): String {
        return latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    /**
     * Clicks the item of the latest dialog's list, as a tap on it does.
     */
    fun clickDialogItem(position: Int) {
        val list = latestDialog().listView
        // The row view is built afresh from the adapter, and the position also serves as the item
        // id.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    fun clickDialogButton(which: Int) {
        latestDialog().getButton(which).performClick()
        idle()
    }

    fun <T : View> views(root: View, type: Class<T>): List<T> {
        val found = if (type.isInstance(root)) listOf(type.cast(root)) else listOf()
        // Depth-first with each parent before its children, so index 0 is the first matching view
        // in layout order.
        return if (root is ViewGroup) found + (0 until root.childCount).flatMap { views(root.getChildAt(it), type) } else found
    }

    fun texts(list: RecyclerView, id: Int): List<String> {
        // Reads only the children currently laid out, in display order, and fails if a row lacks
        // the id.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }
}
