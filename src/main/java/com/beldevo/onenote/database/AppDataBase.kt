/*
 * Builds the Room database that holds the note and topic tables and hands out their DAOs. Callers
 * reach it through getInstance, which creates it on first use from the application context and
 * returns the same object after that.
 */
package com.beldevo.onenote.database

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context

import com.beldevo.onenote.dao.NoteDao
import com.beldevo.onenote.dao.TopicDao
import com.beldevo.onenote.data.Note
import com.beldevo.onenote.data.Topic
import com.beldevo.onenote.helper.Constant

/**
 * Changing either entity's columns requires raising this version, or Room rejects the existing
 * schema when it opens the database.
 */
@Database(entities = [Note::class, Topic::class], version = 1)
abstract class AppDataBase : RoomDatabase() {
    abstract fun noteDao(): NoteDao
    abstract fun topicDao(): TopicDao

    companion object {
        /**
         * Stays null until the first getInstance call and is reused after that.
         */
        private var INSTANCE: AppDataBase? = null

        /**
         * Uses applicationContext so that the long-lived instance holds no reference to an
         * activity.
         */
        fun getInstance(context: Context): AppDataBase? {
            if (INSTANCE == null) {
                synchronized(AppDataBase::class) {
                    INSTANCE = Room.databaseBuilder(
                        context.applicationContext,
                        AppDataBase::class.java, Constant.DB_NAME
                    )
                        .build()
                }
            }
            return INSTANCE
        }
    }
}
