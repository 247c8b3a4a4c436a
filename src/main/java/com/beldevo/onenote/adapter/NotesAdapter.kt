package com.beldevo.onenote.adapter

import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.beldevo.onenote.data.Topic
import com.beldevo.onenote.fragment.NotesFromTopicFragment

/**
 * The fragments map is filled only as pages are requested through getItem, each under its
 * position.
 */
class NotesAdapter(val manager: FragmentManager, var topics: ArrayList<Topic>) : FragmentStatePagerAdapter(manager) {

    private var fragments = HashMap<Int, Fragment>()

    override fun getItem(position: Int): Fragment {
        val topic = topics[position]
        val notesFromTopicFragment = NotesFromTopicFragment.newInstance(topic)
        // A repeat call for the same page replaces its entry.
        fragments[position] = notesFromTopicFragment
        return notesFromTopicFragment
    }

    override fun getCount() = topics.size

    override fun getPageTitle(position: Int): CharSequence? {
        return topics[position].name
    }

    fun setData(newTopics: ArrayList<Topic>) {
        this.topics = newTopics
        notifyDataSetChanged()
    }

    fun beginSearch(query: String) {
        // A page that the pager has not built yet is skipped.
        for (position in 0 until  topics.size) {
            (fragments[position] as NotesFromTopicFragment?)?.beginSearch(query)
        }
    }

    /**
     * Pages that a saved state brings back would lose their views when the topics come and the
     * pager gets this adapter again, so they are removed and getItem builds each page anew.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        val transaction = manager.beginTransaction()
        manager.fragments.forEach { transaction.remove(it) }
        transaction.commitNowAllowingStateLoss()
    }
}
