/*
 * Gives UI code access to stored topics through the topic DAO of the shared AppDataBase instance.
 * The topic list LiveData is read once at construction, and setTopics can replace it. Inserts,
 * deletes and updates are queued on one single-thread executor, run in submission order and return
 * nothing. The two lookups run an AsyncTask and block on get() until the task returns a Topic or
 * null. onCleared shuts the executor down so it accepts no new writes.
 */
package com.beldevo.onenote.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.os.AsyncTask

import com.beldevo.onenote.data.Topic
import com.beldevo.onenote.database.AppDataBase

import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TopicViewModel (application: Application): AndroidViewModel(application){
    private val appDataBase: AppDataBase = AppDataBase.getInstance(this.getApplication())!!
    private var topics: LiveData<MutableList<Topic>> = appDataBase.topicDao().getAll()
    private var executorService: ExecutorService? = Executors.newSingleThreadExecutor()

    fun getTopics(): LiveData<MutableList<Topic>> {
        return this.topics
    }

    fun setTopics(topics: LiveData<MutableList<Topic>>) {
        this.topics = topics
    }

    fun getAll(): LiveData<MutableList<Topic>> {
        return this.topics
    }

    /**
     * The insert's result is discarded, so callers cannot learn the new topic's id from this
     * method.
     */
    fun addTopic(topic: Topic){
        if (executorService != null) {
            executorService!!.execute(
                    { appDataBase.topicDao().insert(topic) }
            )
        }

    }

    fun deleteTopic(topic: Topic) {
        if (executorService != null) {
            executorService!!.execute(
                    { appDataBase.topicDao().delete(topic) }
            )
        }
    }

    fun updateTopic(topic: Topic) {
        if (executorService != null) {
            executorService!!.execute(
                    {
                        // Each update overwrites createdAt with the current time, so the field
                        // holds the time of the last save rather than the first.
                        topic.createdAt = Date()
                        appDataBase.topicDao().update(topic)
                    }
            )
        }
    }

    /**
     * Blocks the caller until the lookup finishes; the result may be null, as the nullable return
     * type allows.
     */
    fun findTopicById(id: Long): Topic? {
        return findTopicByIdAsynTask(appDataBase).execute(id).get()

    }

    fun findTopicByName(name: String): Topic? {
        return findTopicByNameAsynTask(appDataBase).execute(name).get()

    }

    override fun onCleared() {
        // Writes already queued still run; the worker thread ends after them.
        executorService?.shutdown()
    }

    class findTopicByNameAsynTask(db: AppDataBase): AsyncTask<String, Void, Topic>() {
        private var topicDataBase: AppDataBase? = null
        init {
            this.topicDataBase = db
        }

        override fun doInBackground(vararg params: String): Topic? {
            return topicDataBase!!.topicDao().findTopicByName(params[0])
        }
    }

    class findTopicByIdAsynTask (db: AppDataBase): AsyncTask<Long, Void, Topic>() {
        private var topicDataBase: AppDataBase? = null
        init {
            this.topicDataBase = db
        }

        override fun doInBackground(vararg params: Long?): Topic? {
            // A null id makes params[0]!! throw inside the background task, and get() then reports
            // that failure to the caller.
            return topicDataBase!!.topicDao().findTopicById(params[0]!!)
        }

    }
}
