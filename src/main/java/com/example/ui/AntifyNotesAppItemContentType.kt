package com.example.ui

import kotlin.jvm.internal.Lambda

/**
 * Answers the content type for each index of the same list.
 */
class `AntifyNotesAppKt$AntifyNotesApp$lambda$77$lambda$76$lambda$59$lambda$58$$inlined$items$default$2`(
    private val items: List<*>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // No content type; the item is still fetched so a bad index fails here
        items.get(index)
        return null
    }
}
