/*
 * Holds menu item labels alongside a list of no-argument callbacks.
 */
package com.beldevo.onenote.data

class CustomMenuActions(
    val names: Array<String> = arrayOf(),
    val listeners: ArrayList<() -> Unit> = arrayListOf()
)
