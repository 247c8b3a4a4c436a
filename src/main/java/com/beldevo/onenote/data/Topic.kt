/*
 * Defines the Room table of topics, the parent rows that notes reference by id, with pin state,
 * note and view counters, and a creation date.
 */
package com.beldevo.onenote.data

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters

import com.beldevo.onenote.converter.TimestampConverter

import java.io.Serializable
import java.util.Date

/**
 * Unlike Note, the id key is not marked autoGenerate, and note_count is a plain stored column that
 * Room does not compute from the note table.
 */
@Entity(tableName = "topic")
@TypeConverters(TimestampConverter::class)
class Topic(
    @PrimaryKey
    var id: Long? = null,
    @ColumnInfo(name = "name")
    var name: String,
    @ColumnInfo(name = "note_count")
    var noteCount: Int = 0,
    @ColumnInfo(name = "view_count")
    var viewCount: Long = 0,
    @ColumnInfo(name = "created_at")
    var createdAt: Date = Date(),
    @ColumnInfo(name = "pin")
    var pin: Boolean = false
) : Serializable
