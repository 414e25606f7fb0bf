/*
 * Turns an index into a staggered grid span by applying the span function to that list item.
 */
package com.example.ui

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import kotlin.jvm.internal.Lambda

class AntifyNotesAppItemSpan(
    private val span: Function1<Any?, Any?>,
    private val items: List<*>
) : Lambda<StaggeredGridItemSpan>(1), Function1<Int, StaggeredGridItemSpan> {
    override fun invoke(index: Int): StaggeredGridItemSpan {
        // Any result that is not a StaggeredGridItemSpan, null included, makes this cast throw.
        return span.invoke(items.get(index)) as StaggeredGridItemSpan
    }
}
