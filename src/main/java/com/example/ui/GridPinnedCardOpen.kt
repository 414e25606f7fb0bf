/*
 * Holds a view model and note; invoking it calls openNote with that same note.
 */
package com.example.ui

import com.example.data.NoteEntity

internal class GridPinnedCardOpen(
    private val viewModel: NoteViewModel,
    private val note: NoteEntity
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openNote(note)
    }
}
