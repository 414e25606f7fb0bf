/*
 * Tests NoteRepository directly against an in-memory Room database under Robolectric. It covers
 * seeding of the starter notes, insert versus update on save, archive, lookup, search and delete,
 * copying picked images into app storage, and the JSON round-trips of checklists and image paths.
 * JUnit builds a new instance per test, so each test gets its own empty database, which the
 * repository seeds when created. The setup polls until the three rows exist.
 */
package com.example.data

import android.content.Context
import android.net.Uri
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class NoteRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val database = Room.inMemoryDatabaseBuilder(context, NoteDatabase::class.java).build()
    private val dao = database.noteDao()
    private lateinit var repository: NoteRepository

    @Before
    fun seeded() = runBlocking {
        repository = NoteRepository(dao, context)
        // Every test starts with exactly the three seeded notes.
        waitFor { dao.getNoteCount() == 3 }
    }

    /**
     * Closes the in-memory database so it is dropped after each test.
     */
    @After
    fun close() = database.close()

    private suspend fun waitFor(condition: suspend () -> Boolean) {
        // Polls up to 500 times at 10 ms intervals, about five seconds, before failing.
        repeat(500) { if (condition()) return; Thread.sleep(10) }
        throw AssertionError("condition not met")
    }

    @Test
    fun seedsStarterNotesOnlyIntoAnEmptyTable() = runBlocking {
        val active = repository.getAllActiveNotes().first()
        assertEquals(listOf("Welcome to Antify Notes ⚡", "Getting Things Done 📋", "Design Principles ✍️"), active.map { it.title })
        // The order follows the seeds: two pinned notes, then the design note.
        assertEquals(listOf(true, true, false), active.map { it.isPinned })
        assertEquals(listOf("sand", "mint", "sky"), active.map { it.color })
        // The second seed is a checklist of five items.
        assertEquals(5, active[1].todoItems.size)
        assertTrue(active[1].isTodoList)

        // A second repository on the now-filled table must not seed again; the pause gives any
        // stray seeding time to show up.
        NoteRepository(dao, context)
        Thread.sleep(300)
        assertEquals(3, dao.getNoteCount())
    }

    @Test
    fun saveInsertsNeverStoredNotesAndUpdatesStoredOnes() = runBlocking {
        // A never-stored note is inserted as a fourth row and gets a fresh update time in place of
        // the given 0.
        val id = repository.saveNote(NoteEntity(title = "Draft", updatedAt = 0L))
        assertEquals(4, dao.getNoteCount())
        val stored = repository.getNoteByIdOnce(id)!!
        assertTrue(stored.updatedAt > 0L)

        // Saving the stored copy updates it in place: the same id, still four rows.
        assertEquals(id, repository.saveNote(stored.copy(title = "Final")))
        assertEquals(4, dao.getNoteCount())
        assertEquals("Final", repository.getNoteById(id).first()!!.title)

        // Archiving returns the same id and moves the note from the active list to the archive.
        assertEquals(id, repository.toggleArchive(repository.getNoteByIdOnce(id)!!))
        assertEquals(listOf("Final"), repository.getArchivedNotes().first().map { it.title })
        assertFalse(repository.getAllActiveNotes().first().any { it.id == id })
    }

    @Test
    fun dataCallsFindSearchAndDeleteNotes() = runBlocking {
        val id = repository.saveNote(NoteEntity(title = "Groceries", content = "Oat milk"))
        assertEquals("Groceries", repository.getNoteById(id).first()?.title)
        // Search ignores case and matches content as well as a title prefix.
        assertEquals(listOf("Groceries"), repository.searchNotes("oat MILK").first().map { it.title })
        assertEquals(listOf("Groceries"), repository.searchNotes("groc").first().map { it.title })

        // After deletion by id, the one-shot lookup, the flow and search all come back empty.
        repository.deleteNoteById(id)
        assertNull(repository.getNoteByIdOnce(id))
        assertNull(repository.getNoteById(id).first())
        assertTrue(repository.searchNotes("Groceries").first().isEmpty())
    }

    @Test
    fun copiedImageIsDeletedWithItsNoteButOutsideFilesStay() = runBlocking {
        val uri = Uri.parse("content://media/picked/7")
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        // The copy lands in antify_images under filesDir with the same bytes.
        val copied = File(repository.copyImageToInternalStorage(uri)!!)
        assertEquals(File(context.filesDir, "antify_images"), copied.parentFile)
        assertEquals(listOf<Byte>(1, 2, 3), copied.readBytes().toList())
        // A file outside that folder, listed on the same note.
        val outside = File(context.filesDir, "keep.jpg").apply { writeText("x") }

        val note = NoteEntity(title = "Photo", imagePathsJson = ImageHelper.serializeList(listOf(copied.path, outside.path)))
        // Deleting the note removes its copied image but keeps the outside file, and the row count
        // is back to three.
        repository.deleteNote(repository.getNoteByIdOnce(repository.saveNote(note))!!)
        assertFalse(copied.exists())
        assertTrue(outside.exists())
        assertEquals(3, dao.getNoteCount())
    }

    @Test
    fun copyFailureGivesNull() = runBlocking {
        // A plain file where the images folder belongs makes the copy fail
        File(context.filesDir, "antify_images").writeText("not a folder")
        val uri = Uri.parse("content://media/picked/8")
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1)))
        assertNull(repository.copyImageToInternalStorage(uri))
    }

    @Test
    fun checklistAndImageJsonRoundTrip() {
        // Quotes and slashes in the text survive serializing, and each item gets its own id.
        val items = listOf(TodoItem(text = "Milk \"2%\"", isDone = true), TodoItem(text = "Eggs / bread"))
        assertEquals(items, TodoItem.parseList(TodoItem.serializeList(items)))
        assertNotEquals(items[0].id, items[1].id)
        // Paths with a space and a non-ASCII letter survive; default notes give empty lists.
        val paths = listOf("/data/antify_images/a b.jpg", "/x/ü.png")
        assertEquals(paths, NoteEntity(imagePathsJson = ImageHelper.serializeList(paths)).imagePaths)
        assertEquals(emptyList<String>(), NoteEntity().imagePaths)
        assertEquals(emptyList<TodoItem>(), NoteEntity().todoItems)
    }
}
