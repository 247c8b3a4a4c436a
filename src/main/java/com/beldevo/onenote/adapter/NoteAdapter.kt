/*
 * Shows a list of notes as cards in a RecyclerView, each with its title, its caption turned from
 * HTML into plain text, its creation time, a pin icon when pinned and, on every fourth row, a
 * banner ad. Clicks and long clicks on a card go to the context as an OnNoteEventListener, and
 * binding also needs that context to be a HomeActivity for the row context menu. Searching goes
 * through a NotesFilter that getFilter builds the first time it is asked for.
 */
package com.beldevo.onenote.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.beldevo.onenote.R
import com.beldevo.onenote.activity.HomeActivity
import com.beldevo.onenote.data.Note
import com.beldevo.onenote.filter.NotesFilter
import com.beldevo.onenote.helper.DateTimeHelper
import com.beldevo.onenote.helper.UiHelper
import kotlinx.android.synthetic.main.note_item.view.*

class NoteAdapter(val context: Context, var notes: ArrayList<Note>) :
        RecyclerView.Adapter<NoteViewHolder>(),
        Filterable {

    interface OnNoteEventListener {
        fun onClick(note: Note)
        fun onLongClick(note: Note)
    }

    private var eventListener: OnNoteEventListener? = null

    private var adView: AdView? = null

    private var notesFilter: NotesFilter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.note_item, parent, false)
        // The listener is taken from the context each time a holder is created, so an adapter
        // whose context does not implement the interface fails on its first row with a
        // RuntimeException.
        if (context is OnNoteEventListener) {
            eventListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnNoteEventListener")
        }
        return NoteViewHolder(view)
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        // The context must also be a HomeActivity, otherwise this cast throws.
        holder.view.setOnCreateContextMenuListener(context as HomeActivity)

        val note = notes[position]

        val noteItem = holder.view.noteItem
        // Click listeners are set on every bind, so a recycled card reports the note it now shows.
        setupItem(noteItem, note)

        holder.view.noteTitle.text = note.title
        holder.view.noteCaption.text = UiHelper.fromHtml(note.caption).trim()
        holder.view.noteTime.text = DateTimeHelper.convertTimeToDateAsString(note.createdAt)

        // Pinned rows show the icon again, since a recycled holder may have hidden it for an
        // unpinned note.
        if (note.pin) {
            holder.view.notePin.setImageResource(R.drawable.ic_bookmark_grey_24dp)
            holder.view.notePin.visibility = View.VISIBLE
        } else {
            holder.view.notePin.visibility = View.GONE
        }
        setupAd(holder, position)
    }

    private fun setupAd(holder: NoteViewHolder, position: Int) {
        // Positions 0, 4, 8 and so on show the ad, since their remainder by 4 is zero; position 5
        // leaves 1 and hides it. Each bind of an ad row loads a new request.
        if (position % 4 == 0) {
            holder.view.noteAdView.visibility = View.VISIBLE
            val adRequest = AdRequest.Builder().build()
            holder.view.noteAdView.loadAd(adRequest)
        } else {
            holder.view.noteAdView.visibility = View.GONE
        }

    }

    private fun setupItem(noteItem: CardView?, note: Note) {
        noteItem?.setOnClickListener {
            eventListener?.onClick(note)
        }

        noteItem?.setOnLongClickListener {
            eventListener?.onLongClick(note)
            // Returning true marks the long click as handled.
            return@setOnLongClickListener true
        }
    }

    override fun getItemCount() = notes.size

    // A null list is ignored and leaves the current data and display unchanged. A list that is not
    // a search result becomes the one that the filter searches.
    fun setData(notes: ArrayList<Note>?, filtered: Boolean = false) {
        if (notes != null) {
            this.notes = notes
            if (!filtered) notesFilter?.notes = notes
            notifyDataSetChanged()
        }
    }

    // The filter is created once with the list held at that moment; setData hands it each later
    // list from the database.
    override fun getFilter(): Filter {
        if (notesFilter == null) {
            notesFilter = NotesFilter(this, this.notes)
        }
        return notesFilter!!
    }
}
