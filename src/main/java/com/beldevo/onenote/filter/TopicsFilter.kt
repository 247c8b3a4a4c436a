/*
 * Narrows a topic list to names that contain the search text, ignoring case and surrounding
 * spaces, and gives the matches to TopicsAdapter marked as filtered.
 */
package com.beldevo.onenote.filter

import android.widget.Filter

import com.beldevo.onenote.adapter.TopicsAdapter
import com.beldevo.onenote.data.Topic

class TopicsFilter(var adapter: TopicsAdapter, var topics: ArrayList<Topic>) : Filter() {

    /**
     * Runs off the UI thread, and a null constraint throws. For example, "Work " is trimmed to
     * "work" and matches a topic named "Homework".
     */
    override fun performFiltering(constraint: CharSequence?): FilterResults {
        val filterString = constraint!!.toString().toLowerCase()
        val results = FilterResults()
        val filteredList = topics.filter {
            it.name.contains(filterString.trim(), true)
        }
        results.count = filteredList.size
        results.values = filteredList
        return results
    }

    /**
     * Runs on the UI thread, where the adapter can update safely.
     */
    override fun publishResults(constraint: CharSequence, results: FilterResults) {
        adapter.setData(results.values as ArrayList<Topic>, filtered = true)
    }
}
