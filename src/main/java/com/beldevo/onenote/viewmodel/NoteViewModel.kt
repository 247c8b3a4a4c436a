/*
 * Gives UI code access to stored notes through the note DAO of the shared AppDataBase instance.
 * Deletes and updates are queued on one single-thread executor and return at once, so they run one
 * after another in the order they were submitted. Inserts and lookups start an AsyncTask and then
 * call get(), which blocks the caller until doInBackground returns, so these methods hand back the
 * result directly. onCleared shuts the executor down, and after that it accepts no new work.
 */
package com.beldevo.onenote.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.os.AsyncTask

import com.beldevo.onenote.data.Note
import com.beldevo.onenote.database.AppDataBase

import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class NoteViewModel(application : Application) : AndroidViewModel(application){
    /**
     * getInstance has a nullable type, so the !! makes construction throw if it yields null.
     */
    private val appDataBase: AppDataBase = AppDataBase.getInstance(this.getApplication())!!
    /**
     * The note list is read once at construction; setNotes can replace it, and getNotes and getAll
     * both return whichever LiveData is current.
     */
    private var notes: LiveData<MutableList<Note>> = appDataBase.noteDao().getAll()
    private var executorService: ExecutorService? = Executors.newSingleThreadExecutor()

    fun getNotes(): LiveData<MutableList<Note>> {
        return notes
    }

    fun setNotes(notes: LiveData<MutableList<Note>>) {
        this.notes = notes
    }

    fun getAll(): LiveData<MutableList<Note>> {
        return  this.notes
    }

    /**
     * Blocks the calling thread until the insert has run on the task's background thread, then
     * returns the Long produced by the DAO's insert.
     */
    fun addNote(note: Note): Long {
        return  addNoteAsynTask(appDataBase).execute(note).get()
    }

    fun deleteNote(note: Note) {
        if (executorService != null) {
            executorService!!.execute(
                    {
                        appDataBase.noteDao().delete(note)
                    }
            )
        }
    }

    fun updateNote(note: Note) {
        if (executorService != null) {
            executorService!!.execute(
                    {
                        // The passed note is stamped with the current time before saving, so the
                        // caller's object is changed on the worker thread.
                        note.createdAt = Date()
                        appDataBase.noteDao().update(note)
                    }
            )
        }
    }

    fun findNotesByTitle(title: String): MutableList<Note>? {
        return findNotesByTitleAsynTask(appDataBase).execute(title).get()
    }

    /**
     * The task returns null only when it receives no id; with the single id passed here it returns
     * the DAO's LiveData.
     */
    fun findNotesByTopicId(id: Long): LiveData<MutableList<Note>>? {
        return findNotesByTopicIdAsynTask(appDataBase).execute(id).get()
    }

    fun countNotesByTopicId(id: Long): LiveData<Long>? {
        return countNotesByTopicIdAsynTask(appDataBase).execute(id).get()
    }

    override fun onCleared() {
        // Writes already queued still run; the worker thread ends after them.
        executorService?.shutdown()
    }

    class addNoteAsynTask (db: AppDataBase) : AsyncTask<Note, Void, Long>() {
        private var noteDataBase: AppDataBase? = null

        init {
            this.noteDataBase = db
        }

        override fun doInBackground(vararg params: Note): Long {
            return noteDataBase!!.noteDao().insert(params[0])
        }
    }

    class findNotesByTitleAsynTask (db: AppDataBase) : AsyncTask<String, Void, MutableList<Note>>() {
        private var noteDataBase: AppDataBase? = null
        init {
            this.noteDataBase = db
        }

        override fun doInBackground(vararg params: String): MutableList<Note>? {
            return noteDataBase!!.noteDao().findNotesByTitle(params[0])
        }
    }

    class findNotesByTopicIdAsynTask (db: AppDataBase): AsyncTask<Long, Void, LiveData<MutableList<Note>>>(){
        private var noteDataBase: AppDataBase? = null
        init {
            this.noteDataBase = db
        }

        /**
         * params[0]!! throws if a null id is passed, and get() then reports that failure to the
         * caller.
         */
        override fun doInBackground(vararg params: Long?): LiveData<MutableList<Note>>? {
            var result :LiveData<MutableList<Note>>? = null
            if (params.isNotEmpty()){
                result = noteDataBase!!.noteDao().findNotesByTopicId(params[0]!!)
            }
            return result
        }
    }

    class countNotesByTopicIdAsynTask (db: AppDataBase): AsyncTask<Long, Void, LiveData<Long>>(){
        private var noteDataBase: AppDataBase? = null
        init {
            this.noteDataBase = db
        }

        override fun doInBackground(vararg params: Long?) : LiveData<Long>? {
            var result : LiveData<Long>? = null
            if (params.isNotEmpty()){
                result = noteDataBase!!.noteDao().countNotesByTopicId(params[0]!!)
            }
            return result
        }
    }
}
