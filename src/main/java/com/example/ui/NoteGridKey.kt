/*
 * Turns a per-item key lambda into a function of list index by looking each index up in items.
 */
package com.example.ui

private class NoteGridKey<T>(
    private val key: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
