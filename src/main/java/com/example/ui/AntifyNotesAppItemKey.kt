/*
 * Turns an index into a key by applying the key function to that list item.
 */
package com.example.ui

import kotlin.jvm.internal.Lambda

class AntifyNotesAppItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<*>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items.get(index))
    }
}
