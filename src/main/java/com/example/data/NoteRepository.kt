/*
 * Keeps notes in a local database through the DAO and copies attached images into a private folder
 * under the app's files directory. On construction it checks the note count on a background
 * coroutine and inserts three sample notes only when the table is empty. Every write of an edited
 * note goes through saveNote, which stamps the time, marks the note "SYNCED", and updates the
 * three state flows the UI observes. Pin and archive toggles reuse saveNote. deleteNote removes
 * the note's image files before deleting its row.
 */
package com.example.data

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Single source of truth for Antify's notes. Wraps the DAO and stores
 * attached images in internal storage.
 */
class NoteRepository(
    private val noteDao: NoteDao,
    private val context: Context
) {
    // Sync state shown in the UI; all data is stored locally
    private val _isSyncing = MutableStateFlow(false)
    /**
     * Read-only view of the flag, which is true only while the body of saveNote is running.
     */
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    /**
     * Starting text, replaced by a fixed message once saveNote has run.
     */
    private val _syncMessage = MutableStateFlow("All notes stored securely offline • 0ms latency")
    val syncMessage: StateFlow<String> = _syncMessage.asStateFlow()

    /**
     * Starts at construction time, not at a real save, so it holds a value before any note is
     * written.
     */
    private val _lastSyncTimestamp = MutableStateFlow(System.currentTimeMillis())
    val lastSyncTimestamp: StateFlow<Long> = _lastSyncTimestamp.asStateFlow()

    init {
        // Seed sample notes when the database is empty
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val countValue = noteDao.getNoteCount()
                // Seeding happens only at a count of exactly zero, so an existing database is
                // never touched. Any exception from the DAO is printed and swallowed.
                if (countValue == 0) {
                    prepopulateStarterNotes()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private suspend fun prepopulateStarterNotes() {
        // Items for the sample checklist note
        val starterChecklist = listOf(
            TodoItem(text = "Try adding custom fonts (Serif, Sans, Mono, Script)", isDone = true),
            TodoItem(text = "Insert bullets with one-tap toolbar", isDone = true),
            TodoItem(text = "Toggle items with instant strikethrough", isDone = false),
            TodoItem(text = "Attach photos with zero-permission picker", isDone = false),
            TodoItem(text = "Experience latency-free offline sync", isDone = true)
        )
        val welcome = NoteEntity(
            title = "Welcome to Antify Notes ⚡",
            content = "• Ultra lightweight & battery efficient\n" +
                      "• Robust offline-first architecture\n" +
                      "• Customizable fonts & text formatting\n" +
                      "• Tap the '+' button in the bottom right corner to quickly jot down ideas, lists, or attach memories.",
            color = "sand",
            font = "sans",
            fontSize = "default",
            isPinned = true,
            updatedAt = System.currentTimeMillis(),
            syncStatus = "SYNCED"
        )
        
        // The sample notes get staggered timestamps: welcome is now, this one is 60000 ms earlier,
        // and design is 120000 ms earlier. That keeps the three distinct and in a fixed order.
        val gtd = NoteEntity(
            title = "Getting Things Done 📋",
            content = "",
            isTodoList = true,
            todoItemsJson = TodoItem.serializeList(starterChecklist),
            color = "mint",
            font = "sans",
            fontSize = "default",
            isPinned = true,
            updatedAt = System.currentTimeMillis() - 60000,
            syncStatus = "SYNCED"
        )
        
        val design = NoteEntity(
            title = "Design Principles ✍️",
            content = "Minimalism is not a lack of something. It's simply the perfect amount of everything.\n\n" +
                      "• Clean spatial hierarchy\n" +
                      "• Instant zero-latency responses\n" +
                      "• Fluid typography pairing\n" +
                      "• Pastel note canvas cards",
            color = "sky",
            font = "serif",
            fontSize = "large",
            isPinned = false,
            updatedAt = System.currentTimeMillis() - 120000,
            syncStatus = "SYNCED"
        )

        // Inserted one at a time. The seeded notes carry no id, so each call is a fresh insert.
        noteDao.insertNote(welcome)
        noteDao.insertNote(gtd)
        noteDao.insertNote(design)
    }

    fun getAllActiveNotes(): Flow<List<NoteEntity>> = noteDao.getAllActiveNotes()
    fun getArchivedNotes(): Flow<List<NoteEntity>> = noteDao.getArchivedNotes()
    fun getNoteById(id: Long): Flow<NoteEntity?> = noteDao.getNoteById(id)
    suspend fun getNoteByIdOnce(id: Long): NoteEntity? = withContext(Dispatchers.IO) { noteDao.getNoteByIdOnce(id) }
    fun searchNotes(query: String): Flow<List<NoteEntity>> = noteDao.searchNotes(query)

    /**
     * The copy overwrites updatedAt with the current time and sets syncStatus to "SYNCED",
     * whatever the caller passed.
     */
    suspend fun saveNote(note: NoteEntity): Long = withContext(Dispatchers.IO) {
        _isSyncing.value = true
        val updated = note.copy(
            updatedAt = System.currentTimeMillis(),
            syncStatus = "SYNCED"
        )
        // An id of 0 marks an unsaved note, and the id returned is whatever the DAO's insert
        // returns. Any other id is treated as existing: the row is updated and that same id is
        // returned.
        val id = if (note.id == 0L) {
            noteDao.insertNote(updated)
        } else {
            noteDao.updateNote(updated)
            note.id
        }
        
        // Update the displayed sync state
        _lastSyncTimestamp.value = System.currentTimeMillis()
        _isSyncing.value = false
        _syncMessage.value = "Synced locally • 0ms latency"
        id
    }

    /**
     * Flips isPinned on a copy and saves it through saveNote, so the note's updatedAt and the sync
     * state change too.
     */
    suspend fun togglePin(note: NoteEntity): Long = withContext(Dispatchers.IO) {
        saveNote(note.copy(isPinned = !note.isPinned))
    }

    /**
     * Same pattern as togglePin, applied to isArchived.
     */
    suspend fun toggleArchive(note: NoteEntity): Long = withContext(Dispatchers.IO) {
        saveNote(note.copy(isArchived = !note.isArchived))
    }

    suspend fun deleteNote(note: NoteEntity): Unit = withContext(Dispatchers.IO) {
        // Delete attached images stored in internal storage
        for (pathStr in note.imagePaths) {
            try {
                val file = File(pathStr)
                // Only paths containing "antify_images", the folder that
                // copyImageToInternalStorage writes to, are deleted. Any other path is left on
                // disk.
                if (file.exists() && pathStr.contains("antify_images")) {
                    file.delete()
                }
            } catch (_: Exception) {}
        }
        // A failure on one file is ignored, so the remaining files and the row deletion still go
        // ahead.
        noteDao.deleteNote(note)
    }

    /**
     * Deletes by id alone, so no image files are removed here.
     */
    suspend fun deleteNoteById(id: Long): Unit = withContext(Dispatchers.IO) {
        noteDao.deleteNoteById(id)
    }

    /**
     * Copies the image at [uri] into internal application storage and returns
     * its absolute path, or null on failure.
     */
    suspend fun copyImageToInternalStorage(uri: Uri): String? = withContext(Dispatchers.IO) {
        try {
            val imagesDir = File(context.filesDir, "antify_images")
            if (!imagesDir.exists()) {
                imagesDir.mkdirs()
            }
            // Joining the current millis with the first six characters of a random UUID keeps two
            // copies made in the same millisecond from colliding. The extension is always .jpg,
            // whatever the source type.
            val fileName = "img_${System.currentTimeMillis()}_${UUID.randomUUID().toString().take(6)}.jpg"
            val destinationFile = File(imagesDir, fileName)

            // open streams to copy photo; a provider that gives no stream is a failure too
            context.contentResolver.openInputStream(uri)?.use { input ->
                destinationFile.outputStream().use { output: FileOutputStream ->
                    input.copyTo(output)
                }
            } ?: return@withContext null
            destinationFile.absolutePath
        } catch (e: Exception) {
            // Any exception is printed and turned into a null result rather than thrown.
            e.printStackTrace()
            null
        }
    }
}
