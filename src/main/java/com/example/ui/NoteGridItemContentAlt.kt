package com.example.ui

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.data.NoteEntity
import com.example.ui.components.NoteCard

/**
 * Same as NoteGridItemContent but wires the B-series actions; remember keys on viewModel and note
 * so callbacks stay stable across recompositions.
 */
private class NoteGridItemContentAlt(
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
                onClick = remember(viewModel, note) { NoteCardActionB1(viewModel, note) },
                onToggleSelection = remember(viewModel, note) { NoteCardActionB2(viewModel, note) },
                onTogglePin = remember(viewModel, note) { NoteCardActionB3(viewModel, note) },
                onToggleArchive = remember(viewModel, note) { NoteCardActionB4(viewModel, note) },
                onDelete = remember(viewModel, note) { NoteCardActionB5(viewModel, note) }
            )
        }
    }
}
