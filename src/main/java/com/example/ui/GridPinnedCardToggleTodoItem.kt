package com.example.ui

import com.example.data.NoteEntity

/**
 * Takes the item id from the caller and pairs it with the captured note.
 */
internal class GridPinnedCardToggleTodoItem(
    private val viewModel: NoteViewModel,
    private val note: NoteEntity
) : Function1<String, Unit> {
    override fun invoke(itemId: String) {
        viewModel.toggleTodoItemFromCard(note, itemId)
    }
}
