/*
 * Holds a view model and note; invoking it calls toggleArchive with that same note.
 */
package com.example.ui

import com.example.data.NoteEntity

internal class GridPinnedCardToggleArchive(
    private val viewModel: NoteViewModel,
    private val note: NoteEntity
) : Function0<Unit> {
    override fun invoke() {
        viewModel.toggleArchive(note)
    }
}
