/*
 * Declares Room access to the note table: list and count queries return LiveData that Room
 * refreshes when the table changes, while the title lookup and the writes run synchronously on the
 * calling thread.
 */
package com.beldevo.onenote.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import com.beldevo.onenote.data.Note

@Dao
interface NoteDao{
    @Query("SELECT * from note")
    fun getAll(): LiveData<MutableList<Note>>

    /**
     * Matches the whole title, ignoring ASCII letter case.
     */
    @Query("SELECT * FROM note WHERE title = :title COLLATE NOCASE")
    fun findNotesByTitle(title: String): MutableList<Note>?

    @Query("SELECT count(*) FROM note WHERE topic_id = :topicId")
    fun countNotesByTopicId(topicId: Long): LiveData<Long>

    /**
     * Pinned notes come first, newest first within each group.
     */
    @Query("SELECT * FROM note WHERE topic_id = :topicId ORDER BY pin desc, created_at desc")
    fun findNotesByTopicId(topicId: Long): LiveData<MutableList<Note>>

    @Query("DELETE from note")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(note : Note): Long

    /**
     * An update that would break a constraint is skipped rather than raised as an error.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(note: Note)

    @Delete
    fun delete(note : Note)
}
