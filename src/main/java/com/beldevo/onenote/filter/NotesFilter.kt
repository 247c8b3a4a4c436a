package com.beldevo.onenote.filter

import android.widget.Filter

import com.beldevo.onenote.adapter.NoteAdapter
import com.beldevo.onenote.data.Note
import com.beldevo.onenote.helper.UiHelper

class NotesFilter(var adapter: NoteAdapter, var notes: ArrayList<Note>) : Filter() {

    /**
     * Android runs this method on a worker thread. A null constraint throws here, so callers must
     * pass a string. For example, " Milk" becomes "milk" and matches a note whose converted title
     * contains "MILK".
     */
    override fun performFiltering(constraint: CharSequence?): FilterResults {
        val filterString = constraint!!.toString().toLowerCase()
        val results = FilterResults()
        val filteredList = notes.filter {
            UiHelper.fromHtml(it.title).contains(filterString.trim(), true) ||
                    UiHelper.fromHtml(it.caption).contains(filterString.trim(), true)
        }
        results.count = filteredList.size
        results.values = filteredList
        return results
    }

    /**
     * Android calls this on the UI thread, so the adapter can be updated here.
     */
    override fun publishResults(constraint: CharSequence, results: FilterResults) {
        adapter.setData(results.values as ArrayList<Note>, filtered = true)
    }
}
