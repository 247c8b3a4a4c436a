/*
 * Shows the stored topics in a two-column grid and keeps it in step with the LiveData from a
 * TopicViewModel. onCreateView fixes the call order: setupViews must run first, because the FAB
 * and grid setup read the fab and recyclerView fields it fills. setupContent creates the adapter
 * before fetchCategoriesFromDb registers the observer that feeds it. The FAB opens the edit
 * dialog, hides while scrolling down and reappears when scrolling up. beginSearch passes a query
 * to the adapter's filter.
 */
package com.beldevo.onenote.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.beldevo.onenote.R
import com.beldevo.onenote.adapter.TopicsAdapter
import com.beldevo.onenote.data.Topic
import com.beldevo.onenote.helper.DialogHelper
import com.beldevo.onenote.helper.UiHelper
import com.beldevo.onenote.ui.GridSpacingItemDecoration
import com.beldevo.onenote.viewmodel.TopicViewModel

import java.util.ArrayList

class TopicsFragment : Fragment() {

    /**
     * All four fields stay null until onCreateView runs, so every use goes through a safe call.
     */
    private var recyclerView: RecyclerView? = null
    private var topicViewModel: TopicViewModel? = null
    private var adapter: TopicsAdapter? = null
    private var fab: FloatingActionButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_topics, container, false)
        setupViews(view)
        setupFab()
        setupContent()
        fetchCategoriesFromDb()
        setupAd(view.findViewById(R.id.topicsAdView))
        return view
    }

    private fun setupAd(adView: AdView?) {
        adView?.loadAd(AdRequest.Builder().build())
    }

    private fun setupContent() {
        // The adapter starts with an empty list, and the observer in fetchCategoriesFromDb
        // replaces its data.
        adapter = TopicsAdapter(context!!, arrayListOf())
        val layoutManager = GridLayoutManager(context, 2)
        recyclerView?.layoutManager = layoutManager
        // The span count of 2 has to match the GridLayoutManager above, and 6 dp is converted to
        // pixels for the current screen density.
        recyclerView?.addItemDecoration(GridSpacingItemDecoration(2, UiHelper.dpToPx(context!!, 6), true))
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.adapter = adapter
        // Hide the FAB while scrolling down, show it again when scrolling up
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                when {
                    // A positive dy means the content moved down.
                    dy > 0 && fab?.visibility == View.VISIBLE -> fab?.hide()
                    dy < 0 && fab?.visibility != View.VISIBLE -> fab?.show()
                }
            }
        })
    }

    private fun setupViews(view: View) {
        with(view) {
            fab = findViewById(R.id.topicsFab)
            recyclerView = findViewById(R.id.topicsRecyclerView)
        }
    }

    private fun setupFab() {
        fab?.setOnClickListener {
            // topicViewModel is read when the user clicks, not when the listener is set, and by
            // then fetchCategoriesFromDb has assigned it.
            DialogHelper.showEditCategoryDialog(context!!, "", topicViewModel) {}
        }
    }

    fun beginSearch(query: String) {
        // Before onCreateView the adapter is null, so a search does nothing.
        adapter?.filter?.filter(query)
    }

    private fun fetchCategoriesFromDb() {
        topicViewModel = ViewModelProviders.of(this).get(TopicViewModel::class.java)
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, which
        // avoids stacking duplicates if the view is created again.
        topicViewModel?.getTopics()?.observe(viewLifecycleOwner, Observer {
            adapter?.setData(ArrayList(it as Collection<Topic>))
            // An empty emission adds one topic, whose name comes from default_category_name.
            if (it?.isEmpty()!!) {
                topicViewModel?.addTopic(Topic(name = context!!.getString(R.string.default_category_name)))
            }
        })
    }

}
