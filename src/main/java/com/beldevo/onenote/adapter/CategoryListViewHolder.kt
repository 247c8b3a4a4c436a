/*
 * Pairs a list row's view with an optional live count, held as LiveData<Long> and unset until
 * assigned.
 */
package com.beldevo.onenote.adapter

import android.arch.lifecycle.LiveData
import android.support.v7.widget.RecyclerView
import android.view.View

class CategoryListViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    var noteCount: LiveData<Long>? = null
}
