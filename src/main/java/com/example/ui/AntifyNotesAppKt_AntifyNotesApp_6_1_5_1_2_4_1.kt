package com.example.ui

import com.example.data.NoteEntity

/**
 * Deletes the captured note when invoked; calling it twice passes the same note twice.
 */
internal class `AntifyNotesAppKt$AntifyNotesApp$6$1$5$1$2$4$1`(
    private val viewModel: NoteViewModel,
    private val note: NoteEntity
) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteNote(note)
    }
}
