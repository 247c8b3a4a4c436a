/*
 * Provides one screen for viewing, creating and editing a single note with a rich-text caption, a
 * title and a topic picked from a searchable drop-down. onCreate wires the view models, then a
 * topic observer fills the topic list, picks the starting topic from the intent and loads the note
 * into the views. Focusing the title or caption sets isEditing, and the options menu is rebuilt
 * from that flag to show Save or Delete/Share. Saving looks up the selected topic by name, checks
 * for a duplicate title in that topic, then inserts or updates through NoteViewModel and leaves
 * edit mode.
 */
package com.beldevo.onenote.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.NavUtils
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_AlignmentCenter
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_AlignmentLeft
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_AlignmentRight
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Link
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_ListBullet
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_ListNumber
import com.google.android.gms.ads.AdRequest
import com.beldevo.onenote.R
import com.beldevo.onenote.adapter.TopicPopupAdapter
import com.beldevo.onenote.data.Note
import com.beldevo.onenote.data.Topic
import com.beldevo.onenote.helper.Constant
import com.beldevo.onenote.helper.DialogHelper
import com.beldevo.onenote.helper.UiHelper
import com.beldevo.onenote.viewmodel.NoteViewModel
import com.beldevo.onenote.viewmodel.TopicViewModel
import kotlinx.android.synthetic.main.content_add_note.*
import kotlinx.android.synthetic.main.custom_seachebable_popup.view.*
import java.util.Date

class AddNoteActivity : BaseActivity(), TopicPopupAdapter.OnTopicSelectedListener {

    /**
     * Topic currently shown in addCategory; it may be a new, unsaved Topic built from the popup's
     * create entry.
     */
    private var selectedTopic: Topic? = null
    private var note: Note? = null
    /**
     * Topic the note belonged to when loaded or last saved; updateNote compares against it so the
     * duplicate check runs only when the topic or the title changes.
     */
    private var topic: Topic? = null
    /**
     * Drives onCreateOptionsMenu: true shows Save, false shows Delete and Share.
     */
    private var isEditing = false
    private var topicViewModel: TopicViewModel? = null
    private var noteViewModel: NoteViewModel? = null
    private var topicPopupAdapter: TopicPopupAdapter? = null
    private var topicPopup: PopupWindow? = null

    /**
     * Every topic from the observer; new topics made in the popup are appended here.
     */
    private var allTopics: ArrayList<Topic> = arrayListOf()
    /**
     * List object passed to the popup adapter; the search listener clears and refills it in place
     * and never reassigns it while the popup is open.
     */
    private var topics: ArrayList<Topic> = arrayListOf()

    private var editorToolbar: ARE_ToolbarDefault? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_add_note)

        // The view models must exist before setupTopic, which observes topicViewModel.
        setupViewModel()
        setupTopic()
        setupInputTexts()
        setupActionBar()
        setupDropdown()
        initEditor()
        setupAd()
    }

    private fun setupAd() {
        addNoteAdView.loadAd(AdRequest.Builder().build())
    }

    private fun initEditor() {

        editorToolbar = findViewById(R.id.areToolbar)
        val listNumberItem = ARE_ToolItem_ListNumber()
        val listBulletItem = ARE_ToolItem_ListBullet()
        val linkItem = ARE_ToolItem_Link()

        val alignItemLeft = ARE_ToolItem_AlignmentLeft()
        val alignItemCenter = ARE_ToolItem_AlignmentCenter()
        val alignItemRight = ARE_ToolItem_AlignmentRight()

        editorToolbar?.addToolbarItem(listNumberItem)
        editorToolbar?.addToolbarItem(listBulletItem)
        editorToolbar?.addToolbarItem(alignItemLeft)
        editorToolbar?.addToolbarItem(alignItemCenter)
        editorToolbar?.addToolbarItem(alignItemRight)
        editorToolbar?.addToolbarItem(linkItem)

        // Gives the first tool item's parent layout, the row of items, centred gravity so the
        // items sit in the middle of the toolbar.
        val firstItemView = editorToolbar?.getToolItems()!![0].getView(this)
        val itemsRow = firstItemView.parent as LinearLayout
        itemsRow.layoutParams = FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL)

        // The toolbar stays hidden until the caption gains focus.
        editorToolbar?.visibility = View.GONE

        addCaption.setToolbar(editorToolbar)
    }

    /**
     * An existing note from the intent is edited in place; otherwise a blank note takes the id of
     * the already chosen selectedTopic, so this runs only after selectedTopic is set.
     */
    private fun setupNote() {
        if (intent.getSerializableExtra(Constant.KEY_NOTE) != null) {
            note = intent.getSerializableExtra(Constant.KEY_NOTE) as Note
        } else {
            note = Note(
                title = "",
                caption = "",
                topicId = selectedTopic?.id
            )
        }
    }

    private fun setupTopic() {
        // The observer may fire many times, but the null check on selectedTopic makes the intent
        // handling and loading run only for the first emission.
        topicViewModel?.getAll()?.observe(this, Observer<MutableList<Topic>> {
            allTopics = ArrayList(it)
            if (selectedTopic == null) {
                if (intent.getSerializableExtra(Constant.KEY_TOPIC) != null) {
                    selectedTopic = intent.getSerializableExtra(Constant.KEY_TOPIC) as Topic
                } else {
                    // No topic passed: use the topic of the current tab
                    val selectedTopicIndex = intent.getIntExtra(Constant.KEY_TAB_LAYOUT_INDEX, 0)
                    // The tab index defaults to 0, so a missing extra selects the first topic;
                    // this path is for a new note, so edit mode starts and the title gets focus.
                    selectedTopic = allTopics[selectedTopicIndex]
                    enableEditMode()
                    addTitle.requestFocus()

                }
                topic = selectedTopic
                setupNote()
                loadData()
            }
        })
    }

    private fun loadData() {
        addCategory.text = selectedTopic?.name
        addTitle.setText(note?.title)
        addCaption.fromHtml(note?.caption)
    }

    private fun setupInputTexts() {
        // Focus drives edit mode: gaining focus enters it, losing focus hides the keyboard.
        addTitle.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                enableEditMode()
            } else {
                UiHelper.hideKeyboard(v)
            }
        }
        // The caption also shows the formatting toolbar only while it holds focus.
        addCaption.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                enableEditMode()
                editorToolbar?.visibility = View.VISIBLE
            } else {
                UiHelper.hideKeyboard(view)
                editorToolbar?.visibility = View.GONE
            }
        }
    }

    private fun setupViewModel() {
        topicViewModel = ViewModelProviders.of(this).get(TopicViewModel::class.java)
        noteViewModel = ViewModelProviders.of(this).get(NoteViewModel::class.java)
    }

    /**
     * Picking a topic whose name matches the current one ignoring case only closes the popup and
     * changes nothing.
     */
    override fun onTopicSelected(topic: Topic) {
        topicPopup?.dismiss()
        if (topic.name.toLowerCase() != selectedTopic?.name?.toLowerCase()) {
            enableEditMode()
            updateSelectedTopic(topic)
        }
    }

    private fun enableEditMode() {
        // The guard avoids rebuilding the menu when already editing.
        if (!isEditing) {
            isEditing = true
            invalidateOptionsMenu()
        }
    }

    private fun showTopicPopup(context: Context, items: ArrayList<Topic>, basedOn: View) {
        topicPopup = PopupWindow(context)
        topicPopup?.isFocusable = true
        topicPopup?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Focusable lets the popup take keyboard input for its search field and lets an outside
        // touch dismiss it.
        topicPopup?.setBackgroundDrawable(context.getDrawable(R.drawable.bg_popup_shadow))
        topicPopup?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val layoutInflater = LayoutInflater.from(this)
        val popupView = layoutInflater.inflate(R.layout.custom_seachebable_popup, null)
        val recyclerView = popupView.categoryItems
        recyclerView?.layoutManager = LinearLayoutManager(this)
        topicPopupAdapter = TopicPopupAdapter(context, items)
        recyclerView.adapter = topicPopupAdapter
        val searchView = popupView.searchItem
        setupSearchView(searchView)
        topicPopup?.contentView = popupView
        // The arrow icon points up while the popup is open and is reset to down on any dismissal.
        topicPopup?.setOnDismissListener {
            addCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
        }
        topicPopup?.showAsDropDown(basedOn)
        addCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_up_black_24dp, 0);
    }

    private fun setupSearchView(searchView: SearchView) {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            // Matching ignores case and surrounding spaces on both sides; for example query " Wo"
            // matches a topic named "Work". A blank query restores the full list.
            override fun onQueryTextChange(newText: String?): Boolean {
                topics.clear()
                if (!newText.isNullOrBlank()) {
                    topics.addAll(allTopics.filter {
                        it.name.toLowerCase().trim().contains(newText!!.toLowerCase().trim())
                    })
                } else {
                    topics.addAll(allTopics)
                }
                // When nothing matches, a single placeholder entry offering to create the typed
                // name is added.
                if (topics.isEmpty()) {
                    createNewTopic(newText)
                }
                topicPopupAdapter?.notifyDataSetChanged()
                return false
            }
        })
    }

    private fun createNewTopic(name: String?) {
        // The name is the create_new string, a space, then the query; updateSelectedTopic strips
        // that prefix again.
        val newTopic = Topic(name = "${getString(R.string.create_new)} $name")
        topics.add(newTopic)
    }

    private fun setupDropdown() {
        selectedTopic?.let { updateSelectedTopic(topic = it) }
        addCategory.setOnClickListener {
            // Each opening starts from a fresh copy of allTopics, so an earlier search filter does
            // not carry over.
            topics = ArrayList(allTopics)
            showTopicPopup(context = this, items = topics, basedOn = addCategory)
        }
    }

    private fun updateSelectedTopic(topic: Topic) {
        // create new topic
        val createNewPrefix = getString(R.string.create_new)
        // A name starting with the create_new prefix marks the placeholder entry: the text after
        // the prefix, trimmed, becomes a new Topic that is stored and selected. With query "Home",
        // "<prefix> Home" becomes "Home".
        if (topic.name.startsWith(createNewPrefix)) {
            val newTopicName = topic.name.substringAfter(createNewPrefix).trim()
            val newTopic = Topic(name = newTopicName)
            selectedTopic = newTopic
            allTopics.add(newTopic)
            topics.add(newTopic)
            topicViewModel?.addTopic(newTopic)
        } else {
            // Normal topic
            selectedTopic = topic
        }
        addCategory.text = selectedTopic?.name
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Runs again after each invalidateOptionsMenu, so the visible actions and the pin icon
        // always follow isEditing and note.pin.
        menuInflater.inflate(R.menu.menu_show_note, menu)
        if (isEditing) {
            menu.removeItem(R.id.note_action_delete)
            menu.removeItem(R.id.note_action_share)
        } else {
            menu.removeItem(R.id.note_action_save)
        }

        val pinItem = menu.findItem(R.id.note_action_pin_on_top)
        if (note?.pin == true) {
            pinItem.setIcon(R.drawable.ic_bookmark_white_24dp)
        } else {
            pinItem.setIcon(R.drawable.ic_bookmark_border_white_24dp)
        }

        return true
    }

    private fun setupActionBar() {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = ""
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.note_action_delete -> {
                onDeleteNote()
                true
            }
            R.id.note_action_pin_on_top -> {
                onPinNote()
                true
            }
            R.id.note_action_save -> {
                onSaveNote()
                true
            }
            // The shared text is the title, a "---" separator line, then the caption turned from
            // HTML into text.
            R.id.note_action_share -> {
                UiHelper.shareText(
                    context = this,
                    text = "${note?.title}" +
                            "\n---\n\n" +
                            UiHelper.fromHtml(note?.caption!!)
                )
                super.onOptionsItemSelected(item)
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onPinNote() {
        // Flips the pin flag, stores it at once and rebuilds the menu to swap the bookmark icon.
        note?.pin = !note?.pin!!
        noteViewModel?.updateNote(note!!)
        invalidateOptionsMenu()
    }

    private fun onDeleteNote() {
        // Deletion happens only after the user confirms, then the screen goes up to its parent.
        DialogHelper.showYesNoDialog(
            this,
            getString(R.string.confirm_delete, "[${note?.title}]"),
            yesAction = {
                if (note != null) {
                    noteViewModel?.deleteNote(note!!)
                    NavUtils.navigateUpFromSameTask(this)
                }
            }
        )
    }

    private fun onSaveNote() {

        // Topic name, title and caption must all be non-blank; otherwise a toast asks for input
        // and nothing is saved.
        if (selectedTopic?.name!!.isNullOrBlank() ||
            addTitle.text!!.isNullOrBlank() ||
            addCaption.html.toString().isNullOrBlank()
        ) {
            DialogHelper.showCenterToast(this, getString(R.string.please_enter_title))
            return
        }

        addCaption.setSelection(0)

        // The topic is looked up by trimmed name so that a topic just created from the popup is
        // found with its stored id; if no id is found the save does nothing.
        val newTopic = topicViewModel?.findTopicByName(name = selectedTopic?.name!!.trim())

        newTopic?.id?.let {
            val newTitle = addTitle.text.toString().trim()
            val newCaption = addCaption.html.toString().trim()

            // A noteId means the note is already stored, so it is updated; otherwise it is
            // inserted.
            if (note?.noteId != null) {
                updateNote(newTopic, newTitle, newCaption)
            } else {
                addNote(newTopic, newTitle, newCaption)
            }
            // Once the save went through and left edit mode, the stored topic, with its id, is the
            // new baseline for the next updateNote duplicate check.
            if (!isEditing) topic = newTopic
        }
    }

    private fun addNote(newTopic: Topic, newTitle: String, newCaption: String) {
        // A new note may not share its title with another note in the same topic.
        if (noteExistsInTopic(newTitle, newTopic.id)) {
            DialogHelper.showCenterToast(
                this,
                getString(R.string.note_exists, newTitle, newTopic.name)
            )
        } else {
            note = Note(
                topicId = newTopic.id!!,
                title = newTitle,
                caption = newCaption,
                createdAt = Date()
            )
            // The id returned by addNote is kept so the next save takes the update path.
            note?.noteId = noteViewModel?.addNote(note!!)
            disableEditMode()
        }
    }

    private fun updateNote(newTopic: Topic, newTitle: String, newCaption: String) {
        // Keeping both the topic and the title skips the duplicate check, so the note can keep its
        // own title; a new topic or title is refused if that topic already has a note with it.
        if ((newTopic.id != topic?.id || !newTitle.equals(note?.title, true)) &&
            noteExistsInTopic(newTitle, newTopic.id)
        ) {
            DialogHelper.showCenterToast(
                this,
                getString(R.string.note_exists, newTitle, newTopic.name)
            )
        } else {
            note?.topicId = newTopic.id
            note?.title = newTitle
            note?.caption = newCaption
            // createdAt is reset to the current time on each update.
            note?.createdAt = Date()
            noteViewModel?.updateNote(note!!)
            disableEditMode()
        }
    }

    private fun noteExistsInTopic(newTitle: String, newTopicId: Long?): Boolean {
        // True when any note with this title has the given topicId.
        return noteViewModel?.findNotesByTitle(newTitle)
            ?.firstOrNull { it.topicId == newTopicId } != null
    }

    private fun disableEditMode() {
        if (isEditing) {
            isEditing = false
            invalidateOptionsMenu()
        }
        // Clearing focus runs the focus listeners, which hide the keyboard and the formatting
        // toolbar.
        addCaption.clearFocus()
        addTitle.clearFocus()
    }
}
