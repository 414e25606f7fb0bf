/*
 * UI tests that launch MainActivity and drive the dashboard through the test tags and texts that
 * AntifyTopBar and NoteCard set, then check which notes, headers and messages appear. Most tests
 * act on the notes already present, by id and title. The last one builds its own view model over
 * an in-memory database whose updateNote waits on a gate, so the sync mark can be seen while a
 * write is pending.
 */
package com.example

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.NoteDao
import com.example.data.NoteDatabase
import com.example.data.NoteEntity
import com.example.data.NoteRepository
import com.example.ui.AntifyNotesApp
import com.example.ui.NoteViewModel
import kotlinx.coroutines.CompletableDeferred
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The dashboard: views, search, filters, card actions and sync mark, through the running app. */
@RunWith(AndroidJUnit4::class)
class DashboardTest {
    /**
     * Starts MainActivity for each test and gives access to it and its Compose tree.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Each test starts only after the DESIGN title is on screen.
     */
    @Before
    fun seeded() = compose.waitForText(DESIGN)

    private fun assertShown(vararg titles: String) = titles.forEach { compose.onNodeWithText(it).assertExists() }

    private fun assertHidden(vararg titles: String) = titles.forEach { compose.onNodeWithText(it).assertDoesNotExist() }

    @Test
    fun viewModeSwitchesBetweenGridAndListWithTheSameSections() {
        // The grid is expected as the starting layout.
        compose.onNodeWithTag("notes_staggered_grid").assertExists()
        compose.click("toggle_view_mode_button")
        compose.onNodeWithTag("notes_linear_list").assertExists()
        compose.onNodeWithTag("notes_staggered_grid").assertDoesNotExist()
        // Switching layout keeps the PINNED and OTHERS sections and their notes.
        assertShown("PINNED", WELCOME, GTD, "OTHERS", DESIGN)
        compose.click("toggle_view_mode_button")
        compose.onNodeWithTag("notes_staggered_grid").assertExists()
    }

    @Test
    fun sectionHeadersAppearOnlyWhenPinnedNotesExist() {
        // The test expects notes 1 and 2 to be the pinned ones: unpinning both removes both
        // headers, and pinning note 3 brings them back.
        compose.click("pin_note_1")
        compose.click("pin_note_2")
        compose.waitUntilGone("PINNED")
        assertHidden("OTHERS")
        assertShown(WELCOME, GTD, DESIGN)
        compose.click("pin_note_3")
        compose.waitForText("PINNED")
        assertShown("OTHERS")
    }

    @Test
    fun searchMatchesTitleContentAndChecklistTextInAnyCase() {
        compose.onNodeWithTag("search_field").performTextInput("MINIMALISM")
        compose.waitUntilGone(WELCOME)
        assertShown(DESIGN)
        assertHidden(GTD)
        // performTextReplacement swaps the whole query, so each step searches for one word alone.
        compose.onNodeWithTag("search_field").performTextReplacement("strikethrough")
        compose.waitForText(GTD)
        assertHidden(DESIGN, WELCOME)
        compose.onNodeWithTag("search_field").performTextReplacement("welcome")
        compose.waitForText(WELCOME)
        assertHidden(GTD)
    }

    @Test
    fun searchWithoutMatchShowsTheEmptyState() {
        // A query matching nothing is expected to show the empty-state texts and an image
        // described as Antify Notes; clearing brings the notes back.
        compose.onNodeWithTag("search_field").performTextInput("zebra")
        compose.waitForText("No notes match your search")
        compose.onNodeWithText("Tap the + button", substring = true).assertExists()
        compose.onNodeWithContentDescription("Antify Notes").assertExists()
        compose.click("clear_search_button")
        compose.waitForText(DESIGN)
    }

    @Test
    fun filtersNarrowTheNotesAndNameEmptyOnes() {
        // Tags such as filter_pinned come from the lowercased FilterType names; the test expects
        // an empty filter to name itself in its message, as in No images notes found.
        compose.click("filter_pinned")
        compose.waitUntilGone(DESIGN)
        assertShown(WELCOME, GTD)
        compose.click("filter_checklists")
        compose.waitUntilGone(WELCOME)
        assertShown(GTD)
        compose.click("filter_images")
        compose.waitForText("No images notes found")
        compose.click("filter_archive")
        compose.waitForText("No archive notes found")
        compose.click("filter_all")
        compose.waitForText(DESIGN)
        assertShown(WELCOME, GTD)
    }

    @Test
    fun cardArchivesAndRestoresANote() {
        // The card's archive button archives, and under the Archive filter the same button
        // restores; each way is expected to show its own message.
        compose.click("archive_note_1")
        compose.waitForText("Note moved to archive")
        compose.waitUntilGone(WELCOME)
        compose.click("filter_archive")
        compose.waitForText(WELCOME)
        compose.click("archive_note_1")
        compose.waitForText("Note restored from archive")
        compose.waitForText("No archive notes found")
        compose.click("filter_all")
        compose.waitForText(WELCOME)
    }

    @Test
    fun cardDeleteOffersUndoThatRestoresTheNote() {
        // Delete is expected to offer Undo, which brings the note back.
        compose.click("delete_note_1")
        compose.waitForText("Note deleted")
        compose.waitUntilGone(WELCOME)
        compose.onNodeWithText("Undo").performClick()
        compose.waitForText(WELCOME)
    }

    @Test
    fun cardTicksAChecklistRowAndOpensItsNote() {
        // Note 2's third row, index 2, in NoteCard's card_todo_<id>_<index> tag; its description
        // should change from Not done to Done once the tick is saved.
        val row = hasTestTag("card_todo_2_2")
        compose.onNode(row and hasContentDescription("Not done")).performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(row and hasContentDescription("Done")).fetchSemanticsNodes().isNotEmpty() }
        // Opening note 3 is expected to show its title in the editor's title field.
        compose.click("note_card_3")
        compose.onNodeWithTag("editor_title_field").assertExists().assertTextContainsExactly(DESIGN)
    }

    @Test
    fun topBarShowsTheSyncMarkWhileTheRepositoryWrites() {
        // Holds updateNote until completed, so the write stays pending while the test looks for
        // the mark.
        val gate = CompletableDeferred<Unit>()
        val dao = Room.inMemoryDatabaseBuilder(compose.activity, NoteDatabase::class.java).build().noteDao()
        // Delegation forwards every other DAO method to the in-memory one unchanged.
        val slowDao = object : NoteDao by dao {
            override suspend fun updateNote(note: NoteEntity) {
                gate.await()
                dao.updateNote(note)
            }
        }
        // Built directly rather than through provideFactory, and shown in place of the activity's
        // own content.
        val viewModel = NoteViewModel(NoteRepository(slowDao, compose.activity))
        compose.runOnUiThread { compose.activity.setContent { AntifyNotesApp(viewModel) } }
        compose.waitForIdle()
        compose.waitForText(DESIGN)
        compose.onNodeWithTag("syncing_indicator").assertDoesNotExist()
        compose.click("pin_note_1")
        // The pin click is expected to reach updateNote and wait there, keeping the mark up;
        // completing the gate lets the write finish, and the mark must then go.
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("syncing_indicator")).fetchSemanticsNodes().isNotEmpty() }
        gate.complete(Unit)
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("syncing_indicator")).fetchSemanticsNodes().isEmpty() }
    }
}
