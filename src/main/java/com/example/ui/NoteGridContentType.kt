/*
 * Turns a per-item content-type lambda into a function of list index by looking each index up in
 * items.
 */
package com.example.ui

private class NoteGridContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
