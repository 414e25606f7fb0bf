package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One note as stored by Room. An id of 0 means the note was never stored; checklist rows and image
 * paths are kept as JSON and read through [todoItems] and [imagePaths].
 */
@Entity(tableName = "notes")
data class NoteEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val title: String = "",
    val content: String = "",
    val isTodoList: Boolean = false,
    val todoItemsJson: String = "[]",
    val imagePathsJson: String = "[]",
    val color: String = "default",
    val font: String = "sans",
    val fontSize: String = "default",
    val isPinned: Boolean = false,
    val isArchived: Boolean = false,
    val updatedAt: Long = System.currentTimeMillis(),
    val syncStatus: String = "SYNCED"
) {
    /**
     * Parsed from JSON on every read, so a loop should read it once and keep the list. Malformed
     * JSON throws.
     */
    val todoItems: List<TodoItem>
        get() = TodoItem.parseList(todoItemsJson)

    /**
     * Also parsed on every read. The default "[]" gives no images.
     */
    val imagePaths: List<String>
        get() = ImageHelper.parseList(imagePathsJson)
}
