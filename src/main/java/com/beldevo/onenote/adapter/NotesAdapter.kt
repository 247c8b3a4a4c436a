package com.beldevo.onenote.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.beldevo.onenote.data.Topic
import com.beldevo.onenote.fragment.NotesFromTopicFragment

/**
 * The fragments list is filled only as pages are requested through getItem.
 */
class NotesAdapter(val manager: FragmentManager, var topics: ArrayList<Topic>) : FragmentStatePagerAdapter(manager) {

    private var fragments = ArrayList<Fragment>()

    override fun getItem(position: Int): Fragment {
        val topic = topics[position]
        val notesFromTopicFragment = NotesFromTopicFragment.newInstance(topic)
        // Inserting at position throws IndexOutOfBoundsException if earlier positions were never
        // created, and a repeat call for the same page shifts entries instead of replacing them.
        fragments.add(position, notesFromTopicFragment)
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
        // Expects one stored fragment per topic, in topic order; fewer stored fragments cause an
        // IndexOutOfBoundsException.
        for (position in 0 until  topics.size) {
            (fragments[position] as NotesFromTopicFragment).beginSearch(query)
        }
    }
}
