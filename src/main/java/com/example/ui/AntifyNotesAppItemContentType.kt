package com.example.ui

import kotlin.jvm.internal.Lambda

/**
 * Answers the content type for each index of the same list.
 */
class AntifyNotesAppItemContentType(
    private val items: List<*>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // No content type; the item is still fetched so a bad index fails here
        items.get(index)
        return null
    }
}
