/*
 * Callbacks for insert, delete and select results; each method defaults to doing nothing.
 */
package com.melvelio.aravali.listeners

interface DatabaseListener<T> {

    fun onInsert(success: Boolean) {}

    fun onDelete(success: Boolean) {}

    fun onSelect(data: List<T>) {}

}
