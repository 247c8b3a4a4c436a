/*
 * Holds string keys shared across the app, plus the database file name, so every reader and writer
 * of a key uses the same string.
 */
package com.beldevo.onenote.helper

object Constant {

    const val KEY_RATED_APP = "com.beldevo.onenote.rated.app"
    const val KEY_OPEN_APP_COUNTER = "com.beldevo.onenote.open.app.counter"
    const val KEY_TAB_LAYOUT_INDEX = "com.beldevo.onenote.tab.layout.index"
    const val KEY_NOTE = "com.beldevo.onenote.note"
    const val KEY_TOPIC = "com.beldevo.onenote.topic"
    const val KEY_TOPIC_LIST = "com.beldevo.onenote.topic.list"
    const val DB_NAME = "OneNote.db"

}
