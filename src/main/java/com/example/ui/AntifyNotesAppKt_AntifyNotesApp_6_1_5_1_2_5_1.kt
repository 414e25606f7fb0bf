package com.example.ui

import com.example.data.NoteEntity

/**
 * Takes the item id from the caller and pairs it with the captured note.
 */
internal class `AntifyNotesAppKt$AntifyNotesApp$6$1$5$1$2$5$1`(
    private val viewModel: NoteViewModel,
    private val note: NoteEntity
) : Function1<String, Unit> {
    override fun invoke(itemId: String) {
        viewModel.toggleTodoItemFromCard(note, itemId)
    }
}
