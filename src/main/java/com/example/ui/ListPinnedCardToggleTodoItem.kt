package com.example.ui

import com.example.data.NoteEntity

/**
 * Pairs the caller's item id with the captured note for toggleTodoItemFromCard.
 */
internal class ListPinnedCardToggleTodoItem(
    private val viewModel: NoteViewModel,
    private val note: NoteEntity
) : Function1<String, Unit> {
    /**
     * The id comes from NoteCard's row click. The note is the captured one.
     */
    override fun invoke(itemId: String) {
        viewModel.toggleTodoItemFromCard(note, itemId)
    }
}
