package com.example.ui

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.ImageHelper
import com.example.data.NoteEntity
import com.example.data.NoteRepository
import com.example.data.TodoItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NoteViewModel(
    private val repository: NoteRepository
) : ViewModel() {

    // Search Query state
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    // Active filter state
    private val _activeFilter = MutableStateFlow(FilterType.ALL)
    val activeFilter: StateFlow<FilterType> = _activeFilter.asStateFlow()

    // Layout view-mode state (Grid vs List)
    private val _isGridView = MutableStateFlow(true)
    val isGridView: StateFlow<Boolean> = _isGridView.asStateFlow()

    // Active editor state
    private val _currentEditingNote = MutableStateFlow<NoteEntity?>(null)
    val currentEditingNote: StateFlow<NoteEntity?> = _currentEditingNote.asStateFlow()

    // One-time snackbar event message
    private val _snackbarMessage = MutableStateFlow<String?>(null)
    val snackbarMessage: StateFlow<String?> = _snackbarMessage.asStateFlow()

    // Auto-save job
    private var autoSaveJob: Job? = null

    // Id that the debounced save gave a new note, for a close that came while it was inserting
    private var autoSavedNewId = 0L

    // Last deleted item to run Undo
    private var lastDeletedNote: NoteEntity? = null

    // Sync state from the repository
    val syncMessage = repository.syncMessage
    val isSyncing = repository.isSyncing

    val allActiveNotes: Flow<List<NoteEntity>> = repository.getAllActiveNotes()
    val allArchivedNotes: Flow<List<NoteEntity>> = repository.getArchivedNotes()

    // Filtered notes mapped automatically
    val displayedNotes: StateFlow<List<NoteEntity>> = combine(
        allActiveNotes,
        allArchivedNotes,
        _searchQuery,
        _activeFilter
    ) { active, archived, query, filter ->
        val baseList = if (filter == FilterType.ARCHIVE) archived else active

        baseList.filter { note ->
            // Query match check
            val queryMatches = query.isBlank() ||
                    note.title.contains(query, ignoreCase = true) ||
                    note.content.contains(query, ignoreCase = true) ||
                    note.todoItemsJson.contains(query, ignoreCase = true)

            // Selected filter check
            val typeMatches = when (filter) {
                FilterType.ALL -> true
                FilterType.PINNED -> note.isPinned
                FilterType.CHECKLISTS -> note.isTodoList
                FilterType.IMAGES -> note.imagePaths.isNotEmpty()
                FilterType.ARCHIVE -> true // Handled at base level
            }
            queryMatches && typeMatches
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun setFilter(filter: FilterType) {
        _activeFilter.value = filter
    }

    fun toggleViewMode() {
        _isGridView.value = !_isGridView.value
    }

    fun clearSnackbarMessage() {
        _snackbarMessage.value = null
    }

    // Opens editor for a new blank note
    fun startNewNote(isTodoList: Boolean = false, initialColor: String = "default") {
        val newNote = NoteEntity(
            title = "",
            content = "",
            isTodoList = isTodoList,
            todoItemsJson = if (isTodoList) TodoItem.serializeList(listOf(TodoItem(text = ""))) else "[]",
            imagePathsJson = "[]",
            color = initialColor,
            font = "sans",
            fontSize = "default",
            isPinned = false,
            isArchived = false,
            updatedAt = System.currentTimeMillis()
        )
        _currentEditingNote.value = newNote
    }

    // Opens an existing note for editing
    fun openNote(note: NoteEntity) {
        _currentEditingNote.value = note
    }

    // Closes the editor; saves the note, or deletes it if it is completely empty and already stored
    fun closeEditor() {
        // Cancels any pending debounced save first, so it cannot run after the editor is closed
        // and write or re-create a note that is saved or deleted here. A save already under way
        // finishes; the save below waits for it and keeps the id that it gave a new note.
        val pendingSave = autoSaveJob
        autoSaveJob?.cancel()
        autoSavedNewId = 0L
        val note = _currentEditingNote.value
        if (note != null) {
            // A note counts as empty only if title, content, every checklist row and the image
            // list are all blank. A fresh checklist with its single "" row is therefore empty.
            val isEmpty = note.title.isBlank() && note.content.isBlank() &&
                    note.todoItems.all { it.text.isBlank() } &&
                    note.imagePaths.isEmpty()

            if (!isEmpty) {
                // Save finalized note
                viewModelScope.launch {
                    pendingSave?.join()
                    repository.saveNote(if (note.id == 0L) note.copy(id = autoSavedNewId) else note)
                }
            } else if (note.id != 0L) {
                // A stored note was cleared completely, so delete it
                viewModelScope.launch {
                    repository.deleteNote(note)
                }
            }
        }
        // Cleared right away, while the save or delete launched above still runs on the captured
        // note.
        _currentEditingNote.value = null
    }

    // --- EDITOR CONTENT UPDATES ---
    fun updateTitle(newTitle: String) {
        val curr = _currentEditingNote.value ?: return
        _currentEditingNote.value = curr.copy(title = newTitle, updatedAt = System.currentTimeMillis())
        triggerAutoSave()
    }

    fun updateContent(newContent: String) {
        val curr = _currentEditingNote.value ?: return
        _currentEditingNote.value = curr.copy(content = newContent, updatedAt = System.currentTimeMillis())
        triggerAutoSave()
    }

    // Append bullet point quickly
    fun insertBulletAtEnd() {
        val curr = _currentEditingNote.value ?: return
        // A newline is added only when the content has text and does not already end in one. ""
        // becomes "• " and "a" becomes "a\n• ".
        val newContent = if (curr.content.isNotEmpty() && !curr.content.endsWith("\n")) {
            "${curr.content}\n• "
        } else {
            "${curr.content}• "
        }
        updateContent(newContent)
    }

    // Append numbered item quickly
    fun insertNumberedItemAtEnd() {
        val curr = _currentEditingNote.value ?: return
        // Counts only non-blank lines, so "1. x\n\n2. y" gives 3 as the next number. Lines that
        // are not numbered are counted too.
        val lines = curr.content.lines().filter { it.isNotBlank() }
        val nextNumber = lines.size + 1

        val prefix = if (curr.content.isNotEmpty() && !curr.content.endsWith("\n")) {
            "\n"
        } else {
            ""
        }
        val newContent = "${curr.content}${prefix}$nextNumber. "
        updateContent(newContent)
    }

    // Switch between checklist and plain text mode
    fun toggleTodoListMode() {
        val curr = _currentEditingNote.value ?: return
        val nextState = !curr.isTodoList

        // Turning into a checklist makes each non-blank line one item with a leading "•" or "-"
        // removed. For example "• milk\n- eggs" gives "milk" and "eggs". A line that starts with
        // "✓", as written below for a checked item, comes back checked without it. The text
        // content is then cleared.
        val newNote = if (nextState) {
            // Checklist format: parse old content lines as items!
            val old = curr.content
            val asItems = old.lines()
                .filter { it.isNotBlank() }
                .map { line ->
                    val clean = line.trim()
                    // Strip bullet characters
                    val strip = clean.removePrefix("✓").removePrefix("•").removePrefix("-").trim()
                    TodoItem(text = strip, isDone = clean.startsWith("✓"))
                }
            // A checklist always keeps at least one row, so an empty text still gives one blank
            // item to type into.
            val finalItems = if (asItems.isEmpty()) listOf(TodoItem(text = "")) else asItems
            curr.copy(
                content = "",
                isTodoList = true,
                todoItemsJson = TodoItem.serializeList(finalItems),
                updatedAt = System.currentTimeMillis()
            )
        } else {
            // Checklist mode to text notes
            val todoList = curr.todoItems
            // Going back to text writes checked items with "✓ " and others with "• ". The
            // checklist JSON is left as it is.
            val textContent = todoList.joinToString("\n") { item ->
                val prefix = if (item.isDone) "✓ " else "• "
                "$prefix${item.text}"
            }
            curr.copy(
                content = textContent,
                isTodoList = false,
                updatedAt = System.currentTimeMillis()
            )
        }
        _currentEditingNote.value = newNote
        triggerAutoSave()
    }

    // Add item to checklist
    fun addTodoItem(text: String = "") {
        val curr = _currentEditingNote.value ?: return
        val items = curr.todoItems.toMutableList()
        items.add(TodoItem(text = text, isDone = false))
        _currentEditingNote.value = curr.copy(
            todoItemsJson = TodoItem.serializeList(items),
            updatedAt = System.currentTimeMillis()
        )
        triggerAutoSave()
    }

    // Update checklist row item text
    fun updateTodoItem(id: String, newText: String) {
        val curr = _currentEditingNote.value ?: return
        // An unknown id leaves the list unchanged, but the note is still saved with a new
        // timestamp.
        val items = curr.todoItems.map { item ->
            if (item.id == id) item.copy(text = newText) else item
        }
        _currentEditingNote.value = curr.copy(
            todoItemsJson = TodoItem.serializeList(items),
            updatedAt = System.currentTimeMillis()
        )
        triggerAutoSave()
    }

    // Toggle item check box state
    fun toggleTodoItem(id: String) {
        val curr = _currentEditingNote.value ?: return
        val items = curr.todoItems.map { item ->
            if (item.id == id) item.copy(isDone = !item.isDone) else item
        }
        _currentEditingNote.value = curr.copy(
            todoItemsJson = TodoItem.serializeList(items),
            updatedAt = System.currentTimeMillis()
        )
        triggerAutoSave()
    }

    // Toggle item check box state directly from main screen
    fun toggleTodoItemFromCard(note: NoteEntity, itemId: String) {
        // Works on the note shown on the card, not the editor state, and saves straight away
        // without debounce.
        viewModelScope.launch {
            val items = note.todoItems.map { item ->
                if (item.id == itemId) item.copy(isDone = !item.isDone) else item
            }
            val updated = note.copy(
                todoItemsJson = TodoItem.serializeList(items),
                updatedAt = System.currentTimeMillis()
            )
            repository.saveNote(updated)
        }
    }

    // Delete item
    fun deleteTodoItem(id: String) {
        val curr = _currentEditingNote.value ?: return
        val items = curr.todoItems.filter { it.id != id }
        // Default placeholder row
        val finalItems = if (items.isEmpty()) listOf(TodoItem(text = "")) else items
        _currentEditingNote.value = curr.copy(
            todoItemsJson = TodoItem.serializeList(finalItems),
            updatedAt = System.currentTimeMillis()
        )
        triggerAutoSave()
    }

    // Copies the picked image into internal storage and attaches its path to the note
    fun attachImage(uri: Uri) {
        viewModelScope.launch {
            // The image is copied before the editor is read, so a note closed during the copy gets
            // no attachment. A null path means the copy failed and nothing changes.
            val localPath = repository.copyImageToInternalStorage(uri) ?: return@launch
            val curr = _currentEditingNote.value ?: return@launch
            val images = curr.imagePaths.toMutableList()
            images.add(localPath)

            val updated = curr.copy(
                imagePathsJson = ImageHelper.serializeList(images),
                updatedAt = System.currentTimeMillis()
            )
            _currentEditingNote.value = updated
            // Saves at once instead of through the debounce, so the attached path is stored even
            // if the editor closes right away. A note stored for the first time keeps its new id,
            // as in triggerAutoSave, so later saves update it instead of inserting another row.
            val newId = repository.saveNote(updated) // Immediate save
            if (updated.id == 0L && _currentEditingNote.value != null) {
                _currentEditingNote.value = _currentEditingNote.value?.copy(id = newId)
            }
        }
    }

    fun removeImage(path: String) {
        val curr = _currentEditingNote.value ?: return
        val images = curr.imagePaths.filter { it != path }
        val updated = curr.copy(
            imagePathsJson = ImageHelper.serializeList(images),
            updatedAt = System.currentTimeMillis()
        )
        _currentEditingNote.value = updated
        triggerAutoSave()
    }

    // --- METADATA CONTROLS (Color, Font, Size, Pins) ---
    fun setColor(colorId: String) {
        val curr = _currentEditingNote.value ?: return
        _currentEditingNote.value = curr.copy(color = colorId, updatedAt = System.currentTimeMillis())
        triggerAutoSave()
    }

    fun setFont(fontId: String) {
        val curr = _currentEditingNote.value ?: return
        _currentEditingNote.value = curr.copy(font = fontId, updatedAt = System.currentTimeMillis())
        triggerAutoSave()
    }

    fun setFontSize(fontSizeId: String) {
        val curr = _currentEditingNote.value ?: return
        _currentEditingNote.value = curr.copy(fontSize = fontSizeId, updatedAt = System.currentTimeMillis())
        triggerAutoSave()
    }

    fun togglePinCurrentNote() {
        val curr = _currentEditingNote.value ?: return
        _currentEditingNote.value = curr.copy(isPinned = !curr.isPinned, updatedAt = System.currentTimeMillis())
        triggerAutoSave()
    }

    // Directly via Card Grid
    fun togglePin(note: NoteEntity) {
        viewModelScope.launch {
            repository.togglePin(note)
        }
    }

    fun toggleArchiveCurrentNote() {
        val curr = _currentEditingNote.value ?: return
        val updated = curr.copy(isArchived = !curr.isArchived, updatedAt = System.currentTimeMillis())
        // The editor is closed before the save, so the archived note leaves the editor as soon as
        // it is toggled.
        _currentEditingNote.value = null // Exit Editor
        viewModelScope.launch {
            repository.saveNote(updated)
            _snackbarMessage.value = if (updated.isArchived) "Note moved to archive" else "Note unarchived"
        }
    }

    fun toggleArchive(note: NoteEntity) {
        viewModelScope.launch {
            // The new state is read before the toggle, so the message reflects the state the note
            // is moving to.
            val isArc = !note.isArchived
            repository.toggleArchive(note)
            _snackbarMessage.value = if (isArc) "Note moved to archive" else "Note restored from archive"
        }
    }

    // Deleting
    fun deleteCurrentNote() {
        val curr = _currentEditingNote.value ?: return
        _currentEditingNote.value = null
        deleteNote(curr)
    }

    fun deleteNote(note: NoteEntity) {
        // Only the most recent deletion is kept, so a second delete replaces the first and undo
        // restores only the latest.
        lastDeletedNote = note
        viewModelScope.launch {
            repository.deleteNote(note)
            _snackbarMessage.value = "Note deleted"
        }
    }

    fun undoDelete() {
        val backup = lastDeletedNote ?: return
        viewModelScope.launch {
            // Restore it with its id cleared
            val restoredNote = backup.copy(id = 0L)
            repository.saveNote(restoredNote)
            lastDeletedNote = null
            _snackbarMessage.value = "Note restored"
        }
    }

    // Debounced save for editor changes
    private fun triggerAutoSave() {
        // Cancelling the pending job restarts the 350ms window, so typing "abc" quickly gives one
        // save, not three.
        autoSaveJob?.cancel()
        val previousSave = autoSaveJob
        autoSaveJob = viewModelScope.launch {
            // A save of the previous edit that is already under way is waited for, so the id that
            // it gives a new note is in place before this one reads the note.
            withContext(NonCancellable) { previousSave?.join() }
            delay(350) // Wait 350ms after the last change before saving
            val curr = _currentEditingNote.value ?: return@launch
            // Saves whatever the editor holds once the delay ends, so only the final state of a
            // burst of edits is written. The id is copied back only when the note started at 0L;
            // otherwise every later save would insert another new row. A save that has begun is
            // not cancelled, so an edit or a close during it cannot lose that id.
            withContext(NonCancellable) {
                val newId = repository.saveNote(curr)
                if (curr.id == 0L) autoSavedNewId = newId
                // Assign newly allocated Id if it was 0L
                if (curr.id == 0L && _currentEditingNote.value != null) {
                    _currentEditingNote.value = _currentEditingNote.value?.copy(id = newId)
                }
            }
        }
    }

    companion object {
        fun provideFactory(repository: NoteRepository): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Always builds a NoteViewModel, whatever class is asked for, so this factory
                    // must only be used for this type.
                    return NoteViewModel(repository) as T
                }
            }
        }
    }
}
