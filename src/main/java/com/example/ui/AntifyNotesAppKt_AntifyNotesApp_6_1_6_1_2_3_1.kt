package com.example.ui

import com.example.data.NoteEntity

/**
 * Forwards the captured note to toggleArchive.
 */
internal class `AntifyNotesAppKt$AntifyNotesApp$6$1$6$1$2$3$1`(
    private val viewModel: NoteViewModel,
    private val note: NoteEntity
) : Function0<Unit> {
    override fun invoke() {
        viewModel.toggleArchive(note)
    }
}
