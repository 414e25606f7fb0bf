/*
 * Drives the whole app through Compose UI tests under Robolectric. The tests cover new notes,
 * autosave during a slow insert, checklist editing, toolbar conversions and formatting, photo
 * attachment, and pinning, archiving and deleting from the editor. Every test starts once the
 * starter notes show, so the dashboard holds three cards and a newly created note is expected to
 * take id 4. Widgets are reached by test tag, and stored notes are read from the activity's
 * NoteViewModel. The photo picker is answered through Robolectric's activity shadow, with PNG
 * bytes served from a registered content URI.
 */
package com.example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.NoteDao
import com.example.data.NoteDatabase
import com.example.data.NoteEntity
import com.example.data.NoteRepository
import com.example.ui.AntifyNotesApp
import com.example.ui.NoteViewModel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Creating notes and working in the editor, driven through the running app. */
@RunWith(AndroidJUnit4::class)
class EditorTest {
    /**
     * Launches MainActivity for each test and exposes both the Compose semantics tree and the
     * activity itself, which the picker, back and stored-note helpers use.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Blocks until the seeded design note is on screen; the card counts in the tests assume all
     * three starter notes are present.
     */
    @Before
    fun seeded() = compose.waitForText(DESIGN)

    /**
     * Taps the add button first and then the kind button named by buttonTag; the tests pass the
     * text, checklist and photo buttons.
     */
    private fun create(buttonTag: String) {
        compose.click("primary_add_note_fab")
        compose.click(buttonTag)
    }

    private fun field(tag: String) = compose.onNodeWithTag(tag)

    /**
     * Counts nodes whose test tag starts with note_card_; an empty dashboard gives 0.
     */
    private fun cardCount() = compose.onAllNodes(isNoteCard).fetchSemanticsNodes().size

    /**
     * Sends back through the activity's dispatcher on the UI thread, as the system would, instead
     * of tapping the editor's own back button.
     */
    private fun systemBack() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    /**
     * ViewModelProvider hands back the NoteViewModel the activity already holds, so this reads the
     * list the dashboard shows, as it stands at the moment of the call.
     */
    private val storedNotes get() = ViewModelProvider(compose.activity)[NoteViewModel::class.java].displayedNotes.value

    /** Answers the photo picker the activity just opened with [uri], or cancels it when null. */
    private fun answerPicker(uri: Uri?) {
        // Takes the launch the picker made, so it must be called after the tap that opened the
        // picker.
        val request = shadowOf(compose.activity).nextStartedActivityForResult
        val result = uri?.let { Intent().setData(it) }
        // A null uri gives RESULT_CANCELED with no data; otherwise RESULT_OK with an intent
        // carrying the uri.
        shadowOf(compose.activity).receiveResult(request.intent, if (uri == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, result)
        // Lets the app handle the result and recompose before the caller checks the screen.
        compose.waitForIdle()
    }

    /** A real 40x30 red PNG that the picker hands over under [name]. */
    private fun pickableImage(name: String): Uri = Uri.parse("content://media/picker/$name").also {
        // Registers a fresh stream on each call, because a ByteArrayInputStream can be read
        // through only once.
        shadowOf(compose.activity.contentResolver).registerInputStream(it, ByteArrayInputStream(pngBytes))
    }

    /**
     * Built once, lazily, after the activity exists; the photo test compares these same bytes with
     * the copied file.
     */
    private val pngBytes by lazy {
        ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /**
     * Folder the picked images are copied into; the photo test checks the stored path's parent
     * against it.
     */
    private val imagesDir get() = File(compose.activity.filesDir, "antify_images")

    @Test
    fun writtenNoteIsSavedAndShownOnTheDashboard() {
        create("fab_text_note_button")
        field("editor_title_field").performTextInput("Groceries")
        field("editor_content_field").performTextInput("Oat milk")
        compose.click("editor_back_button")
        compose.waitForText("Groceries")
        compose.onNodeWithText("Oat milk").assertExists()
        // Three starter notes plus the new one give four cards.
        compose.waitUntil(10_000) { cardCount() == 4 }
    }

    @Test
    fun closingANewNoteWhileItsAutosaveInsertsKeepsOneNote() {
        // Completed once the held insert of Quick has written its row.
        val inserting = CompletableDeferred<Unit>()
        // Holds that insert's return until the editor has been closed.
        val gate = CountDownLatch(1)
        // Counts finished writes of Quick: the insert and every update each add one.
        val writes = AtomicInteger()
        // A separate in-memory database, so its rows can be counted directly from the test.
        val dao = Room.inMemoryDatabaseBuilder(compose.activity, NoteDatabase::class.java).build().noteDao()
        // Writes the row of "Quick" at once but holds the insert's answer, as a slow write would
        val slowDao = object : NoteDao by dao {
            override suspend fun insertNote(note: NoteEntity): Long {
                if (note.title != "Quick") return dao.insertNote(note)
                val id = dao.insertNote(note)
                inserting.complete(Unit)
                gate.await(10, TimeUnit.SECONDS)
                writes.incrementAndGet()
                return id
            }

            override suspend fun updateNote(note: NoteEntity) = dao.updateNote(note).also { if (note.title == "Quick") writes.incrementAndGet() }
        }
        // Replaces the activity's content with an app running on the slow DAO; the repository
        // seeds the empty database with the three starter notes, so Quick becomes row 4.
        val viewModel = NoteViewModel(NoteRepository(slowDao, compose.activity))
        compose.runOnUiThread { compose.activity.setContent { AntifyNotesApp(viewModel) } }
        compose.waitForText(DESIGN)
        create("fab_text_note_button")
        field("editor_title_field").performTextInput("Quick")
        // Advances the paused main looper by 350 ms so delayed work queued by typing the title can
        // run, before the test waits for the insert to begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350))
        compose.waitUntil(10_000) { inserting.isCompleted }
        // Content is typed and the editor closed while the insert's answer is still held, so the
        // closing save overlaps the first write.
        field("editor_content_field").performTextInput("later")
        compose.click("editor_back_button")
        // Releasing the gate lets the insert return its id only after the close.
        gate.countDown()
        // Two finished writes: the insert counts once, so the second is the closing save; pumping
        // the UI inside the loop lets that save run. The row count below tells whether it was an
        // update or a second insert.
        compose.waitUntil(10_000) { compose.waitForIdle(); writes.get() == 2 }
        // Three starter rows plus exactly one Quick; a duplicate insert would make five.
        assertEquals(4, runBlocking { dao.getNoteCount() })
        // Row 4 holds the text typed after the insert began, so the closing save reached the
        // inserted row.
        assertEquals("later", runBlocking { dao.getNoteByIdOnce(4) }!!.content)
    }

    @Test
    fun untouchedNewNoteStoresNothingAndAClearedNoteIsDeleted() {
        create("fab_text_note_button")
        field("editor_title_field").assertExists()
        systemBack()
        compose.waitForText(DESIGN)
        // Gives any delayed save time to run before the count is checked; a stored empty note
        // would make four cards.
        Thread.sleep(300)
        compose.waitForIdle()
        assertEquals(3, cardCount())

        // Card 1 is the welcome note, which the wait below expects to vanish.
        compose.click("note_card_1")
        field("editor_title_field").performTextClearance()
        field("editor_content_field").performTextClearance()
        compose.click("editor_back_button")
        compose.waitUntilGone(WELCOME)
        // Clearing both title and content removes the note, leaving two cards.
        compose.waitUntil(10_000) { cardCount() == 2 }
    }

    @Test
    fun checklistRowsAreAddedTypedTickedAndDeleted() {
        create("fab_todo_list_button")
        field("editor_title_field").performTextInput("Packing")
        field("todo_text_0").performTextInput("Socks")
        compose.click("add_todo_item_button")
        field("todo_text_1").performTextInput("Hat")
        compose.click("todo_check_1")
        field("todo_check_1").assertIsOn()
        compose.click("todo_check_1")
        field("todo_check_1").assertIsOff()
        // Row 0 is ticked and then deleted, so the rows shift: Hat moves to index 0 and keeps its
        // own unticked state.
        compose.click("todo_check_0")
        compose.click("todo_delete_0")
        field("todo_text_0").assertTextContainsExactly("Hat")
        field("todo_check_0").assertIsOff()
        // Deleting the only row leaves one empty row rather than none.
        compose.click("todo_delete_0")
        field("todo_text_0").assertTextContainsExactly("")
        field("todo_text_1").assertDoesNotExist()
        // The text typed into that row is what the dashboard later shows for this note.
        field("todo_text_0").performTextInput("Passport")
        compose.click("editor_back_button")
        compose.waitForText("Passport")
        compose.onNodeWithText("Packing").assertExists()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun photoNoteCopiesThePickedImageAndCancellingCreatesNothing() {
        create("fab_photo_note_button")
        // Cancelling the picker opens no editor and stores nothing, so the count stays at three.
        answerPicker(null)
        field("editor_title_field").assertDoesNotExist()
        assertEquals(3, cardCount())

        create("fab_photo_note_button")
        answerPicker(pickableImage("sunset"))
        // The remove button for image 0 appears only once the picked image is attached.
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("remove_image_0")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Attached image").assertExists()
        field("editor_title_field").performTextInput("Sunset")
        compose.click("editor_back_button")
        compose.waitForText("Sunset")
        // Exactly one Sunset note and four cards, so closing did not store it twice.
        compose.waitUntil(10_000) { storedNotes.count { it.title == "Sunset" } == 1 && cardCount() == 4 }
        compose.onNodeWithContentDescription("Attached image").assertExists()
        // single() also fails if the note holds more or fewer than one image path.
        val image = File(storedNotes.single { it.title == "Sunset" }.imagePaths.single())
        assertEquals(imagesDir, image.parentFile)
        // The file is byte-for-byte equal to the served PNG, so the app keeps its own copy inside
        // filesDir rather than the content URI.
        assertTrue(pngBytes.contentEquals(image.readBytes()))

        // Card 4 may lie below the visible area, so it is scrolled into view before its delete
        // button is tapped.
        field("delete_note_4").performScrollTo().performClick()
        compose.waitUntilGone("Sunset")
        // Deleting the note also removes its copied image file.
        compose.waitUntil(10_000) { !image.exists() }
    }

    @Test
    fun toolbarConvertsTextAndChecklistAndInsertsListMarkers() {
        create("fab_text_note_button")
        // Bullet and dash markers plus trailing blank lines go in; converting gives exactly two
        // rows with the markers stripped and no row for the blanks.
        field("editor_content_field").performTextInput("• milk\n- eggs\n\n")
        compose.click("toggle_todo_mode_button")
        field("todo_text_0").assertTextContainsExactly("milk")
        field("todo_text_1").assertTextContainsExactly("eggs")
        field("todo_text_2").assertDoesNotExist()
        compose.click("todo_check_0")
        // Converting back writes the ticked row with a check mark and the open row with a bullet,
        // one per line.
        compose.click("toggle_todo_mode_button")
        field("editor_content_field").assertTextContainsExactly("✓ milk\n• eggs")

        field("editor_content_field").performTextReplacement("a")
        compose.click("insert_bullet_button")
        // On non-empty text, the bullet starts a new line.
        field("editor_content_field").assertTextContainsExactly("a\n• ")
        field("editor_content_field").performTextReplacement("1. x\n\n2. y")
        compose.click("insert_numbered_button")
        // The next number follows the last numbered line, 2. y, so it is 3 despite the blank line
        // in between.
        field("editor_content_field").assertTextContainsExactly("1. x\n\n2. y\n3. ")
        field("editor_content_field").performTextReplacement("")
        compose.click("insert_bullet_button")
        // On empty text, no leading newline is added.
        field("editor_content_field").assertTextContainsExactly("• ")
        field("editor_content_field").performTextReplacement("")
        compose.click("toggle_todo_mode_button")
        // Empty text converts into a single empty row.
        field("todo_text_0").assertTextContainsExactly("")
        field("todo_text_1").assertDoesNotExist()
    }

    @Test
    fun toolbarSetsColourFontAndSizeAndAttachesAndRemovesImages() {
        // Card 3 is the design note, which the checks below look up by title.
        compose.click("note_card_3")
        compose.click("toggle_color_palette_button")
        compose.click("color_choice_mint")
        compose.click("font_family_button")
        compose.click("font_option_mono")
        compose.click("font_size_button")
        compose.click("font_size_option_huge")
        val layouts = mutableListOf<TextLayoutResult>()
        // Asks the field for its current layout; the last result carries the style now applied.
        field("editor_content_field").fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        assertEquals(FontFamily.Monospace, layouts.last().layoutInput.style.fontFamily)
        // The huge option lays out content at 23 sp.
        assertEquals(23.sp, layouts.last().layoutInput.style.fontSize)
        compose.click("toggle_color_palette_button")
        // Reopening the palette shows a marker on the chosen colour.
        compose.onNodeWithContentDescription("Selected color").assertExists()

        compose.click("attach_image_button")
        answerPicker(pickableImage("plan"))
        // The copied image path is stored on the note while the editor is still open.
        compose.waitUntil(10_000) { storedNotes.single { it.title == DESIGN }.imagePaths.isNotEmpty() }
        compose.click("remove_image_0")
        field("remove_image_0").assertDoesNotExist()
        compose.click("editor_back_button")
        // Removing the image and leaving saves the note with no paths.
        compose.waitUntil(10_000) { storedNotes.single { it.title == DESIGN }.imagePaths.isEmpty() }
        val design = storedNotes.single { it.title == DESIGN }
        // Colour, font and size are stored as their option keys.
        assertEquals(listOf("mint", "mono", "huge"), listOf(design.color, design.font, design.fontSize))
        assertTrue(design.imagePaths.isEmpty())
    }

    @Test
    fun editorPinsArchivesAndDeletesWithUndo() {
        compose.click("note_card_3")
        // Pinning the design note, the only unpinned starter note, empties the others section, so
        // its header disappears.
        compose.click("editor_pin_button")
        compose.onNodeWithContentDescription("Unpin").assertExists()
        compose.click("editor_back_button")
        compose.waitUntilGone("OTHERS")

        compose.click("note_card_3")
        // Archiving from the editor shows a message and removes the note from the dashboard.
        compose.click("editor_archive_button")
        compose.waitForText("Note moved to archive")
        compose.waitUntilGone(DESIGN)

        compose.click("note_card_1")
        compose.click("editor_delete_button")
        compose.waitForText("Note deleted")
        compose.waitUntilGone(WELCOME)
        // Undo on the delete message brings the welcome note back.
        compose.onNodeWithText("Undo").performClick()
        compose.waitForText(WELCOME)
    }
}
