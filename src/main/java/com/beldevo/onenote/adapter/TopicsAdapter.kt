package com.beldevo.onenote.adapter

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import com.beldevo.onenote.R
import com.beldevo.onenote.activity.HomeActivity
import com.beldevo.onenote.data.Topic
import com.beldevo.onenote.filter.TopicsFilter
import com.beldevo.onenote.viewmodel.NoteViewModel
import com.beldevo.onenote.viewmodel.TopicViewModel

/**
 * Requires a context that is a HomeActivity implementing OnTopicActionListener; any other context
 * throws the first time a row is created.
 */
class TopicsAdapter(val context: Context, var topics: ArrayList<Topic>) :
    RecyclerView.Adapter<CategoryListViewHolder>(), Filterable {

    private var listener: OnTopicActionListener? = null
    private var topicsFilter: TopicsFilter? = null
    private var topicViewModel: TopicViewModel? = null
    private var noteViewModel: NoteViewModel? = null
    // The topics that the database gave last, in the order of the notes tabs.
    private var allTopics = topics

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.category_list_item, parent, false)
        // The view models are scoped to the activity, so every row gets the same shared instances
        // rather than creating new ones.
        noteViewModel = ViewModelProviders.of(context as HomeActivity).get(NoteViewModel::class.java)
        topicViewModel = ViewModelProviders.of(context as HomeActivity).get(TopicViewModel::class.java)
        // Failing here surfaces a missing listener as soon as the list renders, not on the first
        // tap.
        listener = if (context is OnTopicActionListener) {
            context
        } else {
            throw RuntimeException(context.toString() + " must implement OnTopicActionListener")
        }
        return CategoryListViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CategoryListViewHolder, position: Int) {
        val category = topics[position]
        // Throws if the topic has no id. A rebound row stops observing the count of the topic that
        // it showed before, so only this topic's count reaches it.
        holder.noteCount?.removeObservers(context as HomeActivity)
        holder.noteCount = noteViewModel?.countNotesByTopicId(category.id!!)
        holder.noteCount?.observe(context as HomeActivity, Observer {
                // A null count is shown as zero.
                if (it != null) {
                    holder.view.findViewById<TextView>(R.id.noteCount).text = "($it items)"
                } else {
                    holder.view.findViewById<TextView>(R.id.noteCount).text = "(0 items)"
                }
            })
        holder.view.findViewById<TextView>(R.id.categoryName).text = category.name
        // Delete is hidden while only one topic exists, so the last topic cannot be removed from
        // this list. INVISIBLE keeps the row layout from shifting.
        if (topics.size > 1) {
            holder.view.findViewById<AppCompatImageView>(R.id.categoryDelete).visibility = View.VISIBLE
        } else {
            holder.view.findViewById<AppCompatImageView>(R.id.categoryDelete).visibility = View.INVISIBLE
        }
        holder.view.findViewById<AppCompatImageView>(R.id.categoryDelete).setOnClickListener {
            listener?.onDeleted(category)
        }
        holder.view.findViewById<AppCompatImageView>(R.id.categoryEdit).setOnClickListener {
            listener?.onEdit(category)
        }
        // The reported index comes from all topics, not from a search's subset, so it is the
        // topic's tab index.
        holder.view.setOnClickListener {
            // Index of the first topic with the same name, or 0 if none matches
            listener?.onClick(allTopics.withIndex().filter { it.value.name == category.name }.map {
                it.index
            }.let {
                if (it.isNotEmpty()) {
                    it[0]
                } else {
                    0
                }
            })
        }
        setupPin(category, holder)
    }

    /**
     * A filled bookmark marks a pinned topic and an outlined one an unpinned topic.
     */
    private fun setupPin(category: Topic, holder: CategoryListViewHolder) {
        if (category.pin) {
            holder.view.findViewById<AppCompatImageView>(R.id.categoryPin)
                .setBackgroundResource(R.drawable.ic_bookmark_grey_24dp)
        } else {
            holder.view.findViewById<AppCompatImageView>(R.id.categoryPin)
                .setBackgroundResource(R.drawable.ic_bookmark_border_grey_24dp)
        }
        holder.view.findViewById<AppCompatImageView>(R.id.categoryPin).setOnClickListener {
            // Flips the flag on the shared object before persisting, so the icon only changes once
            // the update rebinds the row.
            category.pin = !category.pin
            topicViewModel?.updateTopic(category)
        }
    }

    /**
     * Replaces the list by reference and redraws every row. A list that is not a search result
     * becomes the one that the filter searches.
     */
    fun setData(newCategories: ArrayList<Topic>, filtered: Boolean = false) {
        this.topics = newCategories
        if (!filtered) {
            allTopics = newCategories
            topicsFilter?.topics = newCategories
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return topics.size
    }

    interface OnTopicActionListener {
        fun onClick(topicIndex: Int)
        fun onEdit(topic: Topic)
        fun onDeleted(topic: Topic)
    }

    /**
     * The filter is created once with the list as it is at that moment; setData hands it each later
     * list from the database.
     */
    override fun getFilter(): Filter {
        if (topicsFilter == null) {
            topicsFilter = TopicsFilter(this, topics)
        }
        return topicsFilter!!

    }

}
