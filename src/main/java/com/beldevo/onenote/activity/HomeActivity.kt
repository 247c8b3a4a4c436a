/*
 * Main screen that switches between a notes fragment and a topics fragment under a bottom
 * navigation bar, routes toolbar search text to whichever is shown, and handles note and topic
 * events raised by the adapters. Both fragments are added once and then toggled with hide and
 * show, with active tracking the visible one. A long press on a note stores it in activeNote so a
 * later topic choice from the topic dialog can move it. Launches are also counted in shared
 * preferences to decide when to ask for a rating.
 */
package com.beldevo.onenote.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import com.beldevo.onenote.R
import com.beldevo.onenote.adapter.NoteAdapter
import com.beldevo.onenote.adapter.TopicPopupAdapter
import com.beldevo.onenote.adapter.TopicsAdapter
import com.beldevo.onenote.data.CustomMenuActions
import com.beldevo.onenote.data.Note
import com.beldevo.onenote.data.Topic
import com.beldevo.onenote.fragment.NotesFragment
import com.beldevo.onenote.fragment.TopicDialogFragment
import com.beldevo.onenote.fragment.TopicsFragment
import com.beldevo.onenote.helper.Constant
import com.beldevo.onenote.helper.DialogHelper
import com.beldevo.onenote.helper.NavHelper
import com.beldevo.onenote.helper.UiHelper
import com.beldevo.onenote.viewmodel.NoteViewModel
import com.beldevo.onenote.viewmodel.TopicViewModel

class HomeActivity : BaseActivity(), NoteAdapter.OnNoteEventListener, TopicPopupAdapter.OnTopicSelectedListener,
    TopicsAdapter.OnTopicActionListener {

    private var notesFragment: Fragment = NotesFragment()
    private var topicsFragment: Fragment = TopicsFragment()

    /**
     * Always one of the two fragments; search routing, the move action and topic clicks all branch
     * on its type.
     */
    var active: Fragment = notesFragment

    private var searchView: SearchView? = null
    private var topicDialogFragment: TopicDialogFragment? = null

    private var noteViewModel: NoteViewModel? = null
    private var topicViewModel: TopicViewModel? = null

    private var activeNote: Note? = null

    /**
     * The topics as the database gave them last; the Move action lists them.
     */
    private var topics: ArrayList<Topic> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        noteViewModel = ViewModelProviders.of(this).get(NoteViewModel::class.java)
        topicViewModel = ViewModelProviders.of(this).get(TopicViewModel::class.java)
        topicViewModel?.getAll()?.observe(this, Observer { topics = ArrayList(it!!) })

        setupBottomNavigation()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        showRateUsIfNeeded()
    }

    private fun showRateUsIfNeeded() {
        val pref = PreferenceManager.getDefaultSharedPreferences(this)

        // Once this flag is set, by either the ok or the cancel callback below, no further
        // counting or prompt happens.
        val isRated = pref.getBoolean(Constant.KEY_RATED_APP, false)
        if (isRated) {
            return
        }

        // Count app launches and ask for a rating on every third one
        var count = pref.getInt(Constant.KEY_OPEN_APP_COUNTER, 0)
        // Wraps the stored counter: a stored 30000 becomes 0 and then 1, so the value stays
        // bounded; 30000 is itself a multiple of 3, so that launch had already prompted.
        if (count == 30000) {
            count = 0
        }
        count++

        pref.edit().putInt(Constant.KEY_OPEN_APP_COUNTER, count).apply()
        if (count % 3 == 0) {
            DialogHelper.show3ActionsDialog(
                this,
                yesAction = {
                    pref.edit().putBoolean(Constant.KEY_RATED_APP, true).apply()
                    UiHelper.rateUs(this)
                },
                noAction = {
                    pref.edit().putBoolean(Constant.KEY_RATED_APP, true).apply()
                }
            )
        }
    }

    private fun setupBottomNavigation() {
        // add two fragments to fragment manager, unless a recreated activity got them back with its
        // saved state; then the visible one is active again
        val restored = supportFragmentManager.fragments
        if (restored.none { it is NotesFragment }) {
            supportFragmentManager.beginTransaction().add(R.id.main_container, topicsFragment).hide(topicsFragment).commit()
            supportFragmentManager.beginTransaction().add(R.id.main_container, notesFragment).commit()
        } else {
            notesFragment = restored.first { it is NotesFragment }
            topicsFragment = restored.first { it is TopicsFragment }
            active = if (notesFragment.isHidden) topicsFragment else notesFragment
        }

        // Returning true from clickBottomNavigation lets the bar show the tapped item as selected;
        // unknown items return false.
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.nav_notes -> clickBottomNavigation(notesFragment)
                R.id.nav_topics -> clickBottomNavigation(topicsFragment)
                else -> false
            }
        }
    }

    override fun onPause() {
        // Clearing with submit set to true fires onQueryTextChange with an empty string, so the
        // visible fragment drops its search filter.
        searchView?.setQuery("", true)
        super.onPause()
    }

    private fun clickBottomNavigation(fragment: Fragment): Boolean {
        searchView?.setQuery("", true)

        supportFragmentManager.beginTransaction().hide(active).show(fragment).commit()
        // Hide and show do not run the fragment's resume callback, so onResume is called directly
        // to let the newly shown fragment refresh.
        fragment.onResume()

        active = fragment

        // The checked item is set by hand because this method is also called from
        // onClick(topicIndex), not only from the bar's listener.
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        if (active is NotesFragment) {
            navigation.menu.findItem(R.id.nav_notes).isChecked = true
        } else {
            navigation.menu.findItem(R.id.nav_topics).isChecked = true
        }

        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)

        val item = menu.findItem(R.id.action_search)
        searchView = item.actionView as SearchView

        // Results are filtered live on every text change; submitting does nothing extra.
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(text: String?): Boolean {
                onSearch(text)
                return false
            }
        })

        return true
    }


    private fun onSearch(text: String?) {
        if (active is NotesFragment) {
            (active as NotesFragment).beginSearch(text!!)
        } else if (active is TopicsFragment) {
            (active as TopicsFragment).beginSearch(text!!)
        }
    }

    override fun onClick(note: Note) {
        // The note's topic is looked up so the note screen receives it alongside the note; the
        // lookup result may be null.
        val topic: Topic? = topicViewModel?.findTopicById(note.topicId!!)
        NavHelper.showNote(this, note, topic)
    }

    override fun onLongClick(note: Note) {
        activeNote = note

        val items = arrayOf(getString(R.string.share), getString(R.string.move), getString(R.string.delete))
        // Actions line up by index with items: share, move, delete.
        val actions = ArrayList<() -> Unit>()
        actions.add { UiHelper.shareText(this, note.title + "\n---\n\n" + UiHelper.fromHtml(note.caption)) }

        actions.add {
            // The dialog opens once per tap, with the topics as they are then, only while the
            // notes tab is shown; the chosen topic comes back through onTopicSelected.
            if (active is NotesFragment) {
                topicDialogFragment = TopicDialogFragment.newInstance(ArrayList(topics))
                topicDialogFragment?.show(supportFragmentManager, javaClass.canonicalName)
            }
        }

        actions.add {
            DialogHelper.showYesNoDialog(
                this,
                getString(R.string.confirm_delete, "[${note.title}]"),
                yesAction = {
                    noteViewModel?.deleteNote(note)
                }
            )
        }

        DialogHelper.showActionMenu(this, note.title, CustomMenuActions(items, actions))
    }

    override fun onTopicSelected(topic: Topic) {
        topicDialogFragment?.dismiss()

        activeNote?.let {
            // Picking the note's current topic changes nothing and shows no toast.
            if (it.topicId != topic.id) {
                it.topicId = topic.id
                noteViewModel?.updateNote(it)
                DialogHelper.showCenterToast(this, "[${it.title}] has been moved to [${topic.name}].")
            }
        }
    }

    override fun onDeleted(topic: Topic) {
        // Topic deletion runs only after the user confirms.
        DialogHelper.showYesNoDialog(
            this,
            getString(R.string.confirm_delete, "[${topic.name}]"),
            yesAction = {
                topicViewModel?.deleteTopic(topic)
            }
        )
    }

    override fun onEdit(topic: Topic) {
        DialogHelper.showEditCategoryDialog(
            this,
            topic.name,
            topicViewModel,
            action = {

            }
        )
    }

    /**
     * A topic tapped in the topics list switches to the notes tab and asks it to select the tab at
     * the same index.
     */
    override fun onClick(topicIndex: Int) {
        if (active is TopicsFragment) {
            clickBottomNavigation(notesFragment)
            (notesFragment as NotesFragment).selectTab(topicIndex)
        }
    }
}
