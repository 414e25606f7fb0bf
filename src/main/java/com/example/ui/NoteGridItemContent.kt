package com.example.ui

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.data.NoteEntity
import com.example.ui.components.NoteCard

/**
 * Renders the note at a grid index; each callback is remembered per viewModel and note, so a
 * changed note at that index gets fresh callbacks.
 */
private class NoteGridItemContent(
    private val items: List<NoteEntity>,
    private val viewModel: NoteViewModel
) : @Composable LazyStaggeredGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        // Throws if index is outside items; the grid must be built from this same list.
        val note = items[index]
        with(scope) {
            NoteCard(
                note = note,
                onClick = remember(viewModel, note) { NoteCardActionA1(viewModel, note) },
                onToggleSelection = remember(viewModel, note) { NoteCardActionA2(viewModel, note) },
                onTogglePin = remember(viewModel, note) { NoteCardActionA3(viewModel, note) },
                onToggleArchive = remember(viewModel, note) { NoteCardActionA4(viewModel, note) },
                onDelete = remember(viewModel, note) { NoteCardActionA5(viewModel, note) }
            )
        }
    }
}
