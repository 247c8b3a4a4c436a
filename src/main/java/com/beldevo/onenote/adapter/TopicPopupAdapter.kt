/*
 * Lists topics by name in a RecyclerView and reports a tap on a name to the context, which has to
 * implement OnTopicSelectedListener.
 */
package com.beldevo.onenote.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.beldevo.onenote.R
import com.beldevo.onenote.data.Topic
import kotlinx.android.synthetic.main.category_item.view.*

class TopicPopupAdapter(val context: Context, var topics: ArrayList<Topic>) : RecyclerView.Adapter<CategoryViewHolder>() {

    interface OnTopicSelectedListener {
        fun onTopicSelected(topic: Topic)
    }

    private var listener: OnTopicSelectedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.category_item, parent, false)
        // The listener is read from the context on every holder creation; a context without the
        // interface makes the first row fail with a RuntimeException.
        if (context is OnTopicSelectedListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnTopicSelectedListener")
        }
        return CategoryViewHolder(view)
    }

    override fun getItemCount() = topics.size

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val topic = topics[position]
        holder.view.categoryText.text = topic.name
        // Setting the listener on each bind ties a recycled row to the topic it shows now.
        holder.view.categoryText.setOnClickListener {
            listener?.onTopicSelected(topic)
        }
    }
}
