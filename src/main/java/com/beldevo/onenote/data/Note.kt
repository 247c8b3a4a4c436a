/*
 * Defines the Room table of notes, where each row can point to a topic through topic_id and
 * deleting that topic row also deletes its notes. Instances are Serializable, and the creation
 * date is stored through TimestampConverter.
 */
package com.beldevo.onenote.data

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.ForeignKey
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters

import com.beldevo.onenote.converter.TimestampConverter

import java.io.Serializable
import java.util.Date

/**
 * Indexing topic_id keeps the foreign-key cascade from scanning the whole note table, and a null
 * noteId lets Room generate the key on insert.
 */
@Entity(
    tableName = "note",
    indices = [
        Index(value = ["noteId"]),
        Index(value = ["topic_id"])
    ],
    foreignKeys =
    [
        ForeignKey(
            entity = Topic::class,
            parentColumns = ["id"],
            childColumns = ["topic_id"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * Room cannot store a Date column by itself, so the converter must stay on this class.
 */
@TypeConverters(TimestampConverter::class)
class Note(
    @PrimaryKey(autoGenerate = true)
    var noteId: Long? = null,
    @ColumnInfo(name = "topic_id")
    var topicId: Long? = null,
    @ColumnInfo(name = "title")
    var title: String,
    @ColumnInfo(name = "caption")
    var caption: String = "",
    @ColumnInfo(name = "created_at")
    var createdAt: Date = Date(),
    @ColumnInfo(name = "pin")
    var pin: Boolean = false
) : Serializable
