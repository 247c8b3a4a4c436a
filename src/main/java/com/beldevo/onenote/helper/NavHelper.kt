/*
 * Opens AddNoteActivity for a given note by passing the note and its optional topic as
 * Serializable extras under fixed keys that the activity reads back.
 */
package com.beldevo.onenote.helper

import android.content.Context
import android.content.Intent
import com.beldevo.onenote.activity.AddNoteActivity
import com.beldevo.onenote.data.Note
import com.beldevo.onenote.data.Topic

object NavHelper {
    fun showNote(context: Context, note: Note, topic: Topic?) {
        val intent = Intent(context, AddNoteActivity::class.java).apply {
            putExtra(Constant.KEY_NOTE, note)
            putExtra(Constant.KEY_TOPIC, topic)
        }
        context.startActivity(intent)
    }
}
