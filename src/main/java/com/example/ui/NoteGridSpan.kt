/*
 * Adapts a per-item StaggeredGridItemSpan lambda into a function of list index, so spans are
 * chosen per index.
 */
package com.example.ui

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

private class NoteGridSpan<T>(
    private val span: (T) -> StaggeredGridItemSpan,
    private val items: List<T>
) : (Int) -> StaggeredGridItemSpan {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): StaggeredGridItemSpan = span(items[index])
}
