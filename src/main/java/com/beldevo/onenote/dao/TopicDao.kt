/*
 * Declares Room access to the topic table: the full list as LiveData, single lookups by id or by
 * case-insensitive name that return null when nothing matches, and synchronous writes.
 */
package com.beldevo.onenote.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import com.beldevo.onenote.data.Topic

@Dao
interface TopicDao{
    /**
     * Pinned topics come first, newest first within each group, and callers receive them in this
     * order.
     */
    @Query("SELECT * from topic ORDER BY pin desc, created_at desc")
    fun getAll(): LiveData<MutableList<Topic>>

    @Query("SELECT * FROM topic WHERE id = :id COLLATE NOCASE LIMIT 1")
    fun findTopicById(id: Long): Topic?

    @Query("SELECT * FROM topic WHERE name = :name COLLATE NOCASE LIMIT 1")
    fun findTopicByName(name: String): Topic?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(topic: Topic): Long

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(topic: Topic)

    @Delete
    fun delete(topic: Topic)

    /**
     * Removes every topic in one statement.
     */
    @Query("DELETE from topic")
    fun deleteAll()
}
