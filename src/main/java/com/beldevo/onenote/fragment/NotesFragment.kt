/*
 * Shows topics as swipeable tabbed pages and offers a button that opens the note editor.
 * onCreateView binds the views, attaches an initially empty NotesAdapter to the ViewPager, links
 * the TabLayout to the pager, wires the fab, and then observes the topic list from TopicViewModel.
 * setupViews has to run first because every later step reads the fields it assigns. Each topic
 * update refills and reattaches the adapter and stores the list. The fab later sends that list and
 * the last selected tab index to AddNoteActivity. beginSearch and selectTab let outside code
 * forward a query to the pages or switch tabs.
 */
package com.beldevo.onenote.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.beldevo.onenote.R
import com.beldevo.onenote.activity.AddNoteActivity
import com.beldevo.onenote.adapter.NotesAdapter
import com.beldevo.onenote.data.Topic
import com.beldevo.onenote.helper.Constant
import com.beldevo.onenote.viewmodel.TopicViewModel

class NotesFragment : Fragment() {
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var adapter: NotesAdapter? = null
    /**
     * Assigned in setupViews, so it stays null until onCreateView has run.
     */
    var fab: FloatingActionButton? = null
    /**
     * Index of the last selected tab. It stays 0 until a selection event arrives, so the first tab
     * is assumed.
     */
    private var currentTabIndex = 0
    private var topicViewModel: TopicViewModel? = null
    /**
     * Latest topic list from the view model. It is empty until the first onChanged, so a fab tap
     * before then sends an empty list.
     */
    private var topics: ArrayList<Topic> = arrayListOf()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val fragmentView = inflater.inflate(
                R.layout.fragment_notes,
                container, false)

        // setup Views first
        setupViews(fragmentView)

        // setup ViewPager
        setupViewPager()

        // setup TabLayout
        setupTabLayout()

        // set up fab
        setupFab()

        // fetch list of topics
        fetchTopicsFromDb()

        return fragmentView
    }

    private fun setupFab() {
        // The listener reads topics and currentTabIndex when it is tapped, so it sends the latest
        // values rather than those present at setup.
        fab?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // call add note activity here
                val intent = Intent(context, AddNoteActivity::class.java)
                intent.putExtra(Constant.KEY_TOPIC_LIST, topics)
                intent.putExtra(Constant.KEY_TAB_LAYOUT_INDEX, currentTabIndex)
                startActivity(intent)
            }
        })
    }

    /**
     * Looks views up on the freshly inflated view, because the fragment's own view is not set
     * until onCreateView returns.
     */
    private fun setupViews(fragmentView: View) {
        tabLayout = fragmentView.findViewById(R.id.notesTabs)
        viewPager = fragmentView.findViewById(R.id.notesViewPager)
        fab = fragmentView.findViewById(R.id.notesFab)
    }

    private fun setupViewPager() {
        // The child manager nests the page fragments inside this fragment, so they follow its
        // lifecycle.
        val fragmentManager = childFragmentManager
        // Starts with no pages. fetchTopicsFromDb supplies them once topics load.
        adapter = NotesAdapter(fragmentManager, arrayListOf())
        viewPager?.adapter = adapter
    }

    private fun setupTabLayout() {
        // join these two
        tabLayout?.setupWithViewPager(viewPager)

        // setup listener
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // setupWithViewPager also selects tabs when the user swipes, so swiping updates the
            // stored index too.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                currentTabIndex = tab?.position!!
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    fun beginSearch(query: String) {
        adapter?.beginSearch(query)
    }

    private fun fetchTopicsFromDb() {
        // Scoped to this fragment. The observer follows the lifecycle of the fragment's view and
        // gets the current list right away if one is already loaded.
        topicViewModel = ViewModelProviders.of(this).get(TopicViewModel::class.java)
        topicViewModel?.getAll()?.observe(viewLifecycleOwner, object : Observer<MutableList<Topic>> {
            override fun onChanged(t: MutableList<Topic>?) {
                val topicsFound = ArrayList<Topic>(t)
                adapter?.setData(topicsFound)
                // Reattaching the adapter makes the pager rebuild its pages, and the linked
                // TabLayout rebuilds its tabs to match the new topic count.
                viewPager?.adapter = adapter
                // keep every topic page loaded
                viewPager?.offscreenPageLimit = topicsFound.size
                topics = topicsFound
            }
        })
    }

    /**
     * An index that is out of range, or a call made before the tabs exist, does nothing, because
     * getTabAt then yields null.
     */
    fun selectTab(index: Int) {
        val tab = tabLayout?.getTabAt(index)
        if (tab != null){
            tab.select()
        }
    }
}
