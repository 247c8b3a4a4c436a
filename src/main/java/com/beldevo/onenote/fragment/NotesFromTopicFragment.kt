/*
 * Lists the notes of one topic and filters them on request. newInstance stores the topic in the
 * fragment arguments. onCreate reads the topic back and obtains NoteViewModel, so both are ready
 * before onCreateView calls setupContent. setupContent attaches a NoteAdapter over an empty list
 * and starts observing the topic's notes. Each update replaces the adapter's data. beginSearch
 * hands the query to the adapter's filter.
 */
package com.beldevo.onenote.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.beldevo.onenote.R
import com.beldevo.onenote.activity.HomeActivity
import com.beldevo.onenote.adapter.NoteAdapter
import com.beldevo.onenote.data.Note
import com.beldevo.onenote.data.Topic
import com.beldevo.onenote.helper.Constant
import com.beldevo.onenote.viewmodel.NoteViewModel

class NotesFromTopicFragment : Fragment() {
    private var adapter: NoteAdapter? = null
    private var noteViewModel: NoteViewModel? = null
    private var content: RecyclerView? = null
    private val notes: ArrayList<Note> = arrayListOf()
    private var topic: Topic? = null

    companion object {
        /**
         * Lets Java callers use NotesFromTopicFragment.newInstance directly. Passing the topic
         * through arguments keeps it when the system re-creates the fragment, which a constructor
         * parameter would not.
         */
        @JvmStatic
        fun newInstance(topic: Topic): NotesFromTopicFragment {
            val fragment = NotesFromTopicFragment()
            val args = Bundle()
            args.putSerializable(Constant.KEY_TOPIC, topic)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        noteViewModel = ViewModelProviders.of(this).get(NoteViewModel::class.java)
        // parse arguments
        arguments?.let {
            // Reads back the value stored by newInstance under the same key.
            topic = it.getSerializable(Constant.KEY_TOPIC) as Topic
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val fragmentView = inflater.inflate(R.layout.fragment_note,
                container, false)

        // set up content
        content = fragmentView.findViewById(R.id.categoryContent)
        setupContent()

        return fragmentView
    }

    private fun setupContent() {
        val manager = LinearLayoutManager(this.context)
        content?.layoutManager = manager
        // Only a HomeActivity host gets the list registered for a context menu. Under any other
        // host, long-press shows no menu.
        if (this.context is HomeActivity) {
            (this.context as HomeActivity).registerForContextMenu(content)
        }
        adapter = NoteAdapter(this.context!!, notes)
        content?.adapter = adapter
        loadData()
    }

    private fun loadData() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // re-created view does not stack a second observer.
        noteViewModel?.findNotesByTopicId(topic?.id!!)?.observe(viewLifecycleOwner, object : Observer<MutableList<Note>> {
            override fun onChanged(t: MutableList<Note>?) {
                adapter?.setData(ArrayList(t))
                // Reattaching the adapter makes the RecyclerView rebind every row with the new
                // data.
                content?.adapter = adapter
            }
        })
    }

    fun beginSearch(query: String) {
        // Filter.filter works asynchronously, so the rows change after this call returns.
        adapter?.filter?.filter(query)
    }

}
