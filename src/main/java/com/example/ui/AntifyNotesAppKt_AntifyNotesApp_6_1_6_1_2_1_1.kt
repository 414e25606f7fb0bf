package com.example.ui

import com.example.data.NoteEntity

/**
 * Forwards the captured note to openNote.
 */
internal class `AntifyNotesAppKt$AntifyNotesApp$6$1$6$1$2$1$1`(
    private val viewModel: NoteViewModel,
    private val note: NoteEntity
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openNote(note)
    }
}
