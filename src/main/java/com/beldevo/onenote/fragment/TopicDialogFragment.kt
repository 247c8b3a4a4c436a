/*
 * Shows a searchable list of topics in a dialog without a title. newInstance puts the topic list
 * into the arguments. onCreateView reads that list into topics and keeps a separate copy in
 * allTopics. onViewCreated builds the list view over topics and hooks up the search field. Each
 * query change clears topics and refills it from allTopics, keeping the same list object. It then
 * tells the adapter to redraw.
 */
package com.beldevo.onenote.fragment

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.beldevo.onenote.R
import com.beldevo.onenote.adapter.TopicPopupAdapter
import com.beldevo.onenote.data.Topic
import com.beldevo.onenote.helper.Constant

class TopicDialogFragment : DialogFragment() {
    /**
     * List given to the adapter. The search listener edits it in place rather than replacing it.
     */
    private var topics: ArrayList<Topic> = arrayListOf()
    /**
     * Unfiltered topics that every search starts from.
     */
    private var allTopics: ArrayList<Topic> = arrayListOf()
    private var topicPopupAdapter: TopicPopupAdapter? = null

    companion object {

        @JvmStatic
        fun newInstance(topics: ArrayList<Topic>): TopicDialogFragment {
            val fragment = TopicDialogFragment()
            val args = Bundle()
            args.putSerializable(Constant.KEY_TOPIC_LIST, topics)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // dialog style, set before the dialog is built
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog_Alert)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.custom_seachebable_popup, container, false)
        arguments?.let {
            topics = it.getSerializable(Constant.KEY_TOPIC_LIST) as ArrayList<Topic>
            // Copies the list so that clearing topics during a search does not also empty the
            // source.
            allTopics = ArrayList(topics)
        }

        // resize the dialog when the keyboard shows
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.categoryItems)

        val manager = LinearLayoutManager(context)
        recyclerView?.layoutManager = manager
        topicPopupAdapter = TopicPopupAdapter(context!!, topics)
        recyclerView.adapter = topicPopupAdapter

        val searchView = view.findViewById<SearchView>(R.id.searchItem)
        setupSearchView(searchView)
    }

    private fun setupSearchView(searchView: SearchView) {
        // Keeps the search field open as a text box instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit handling to SearchView. Filtering has already
                // happened as the user typed.
                return false
            }

            override fun onQueryTextChange(query: String?): Boolean {
                topics.clear()
                // A null or whitespace-only query, such as "  ", restores the full list.
                if (query == null || query.isBlank()) {
                    topics.addAll(allTopics)
                } else {
                    val filteredList = arrayListOf<Topic>()
                    for (topic in allTopics) {
                        // The match is a trimmed, case-insensitive substring. The query " Work"
                        // matches a topic named "Homework".
                        val name = topic.name.toLowerCase().trim()
                        val queryText = query.toLowerCase().trim()
                        if (name.contains(queryText)) {
                            filteredList.add(topic)
                        }
                    }
                    topics.addAll(filteredList)
                }
                // Any number of rows may have changed, so the whole list is redrawn.
                topicPopupAdapter?.notifyDataSetChanged()
                return false
            }
        })
    }


}
