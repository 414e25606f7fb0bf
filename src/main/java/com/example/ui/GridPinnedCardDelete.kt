/*
 * Holds a view model and note; invoking it calls deleteNote with that same note.
 */
package com.example.ui

import com.example.data.NoteEntity

internal class GridPinnedCardDelete(
    private val viewModel: NoteViewModel,
    private val note: NoteEntity
) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteNote(note)
    }
}
