/*
 * A no-argument callback that hands its captured note to the view model's deleteNote.
 */
package com.example.ui

import com.example.data.NoteEntity

internal class GridOtherCardDelete(
    private val viewModel: NoteViewModel,
    private val note: NoteEntity
) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteNote(note)
    }
}
