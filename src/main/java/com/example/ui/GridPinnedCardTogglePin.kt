/*
 * Holds a view model and note; invoking it calls togglePin with that same note.
 */
package com.example.ui

import com.example.data.NoteEntity

internal class GridPinnedCardTogglePin(
    private val viewModel: NoteViewModel,
    private val note: NoteEntity
) : Function0<Unit> {
    override fun invoke() {
        viewModel.togglePin(note)
    }
}
