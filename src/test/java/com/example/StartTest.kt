/*
 * Launches the app on its seeded database and checks the first screen. Both pinned starter notes
 * must sit between the PINNED and OTHERS headers, the design note below OTHERS, and snippets of
 * the notes' content must show. All texts of the unmerged semantics tree are printed, then the
 * window's decor view is drawn into a bitmap and written as a PNG under target.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, and the README's start command: launches the app on a fresh database, prints
 * the texts of the first screen and saves the window as target/start-screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheStarterNotesUnderPinnedAndOthers() {
        compose.waitForText(DESIGN)
        // The unmerged tree gives each text node separately, and a node can carry several texts,
        // hence the flatMap.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        // Multi-line texts are indented on every line so each stays grouped in the printout.
        println("First screen:\n" + texts.joinToString("\n") { "  " + it.replace("\n", "\n  ") })

        // Gives the top edge, in root coordinates, of the one node containing the text;
        // fetchSemanticsNode fails if none or several match.
        fun top(text: String) = compose.onNodeWithText(text, substring = true).fetchSemanticsNode().boundsInRoot.top
        val pinned = top("PINNED")
        val others = top("OTHERS")
        assertTrue(top("Welcome to Antify Notes") in pinned..others)
        assertTrue(top("Getting Things Done") in pinned..others)
        assertTrue(top("Design Principles") > others)
        compose.onNodeWithText("Ultra lightweight", substring = true).assertExists()
        compose.onNodeWithText("Insert bullets with one-tap toolbar").assertExists()
        compose.onNodeWithText("Minimalism is not a lack of something", substring = true).assertExists()

        compose.runOnUiThread {
            val view = compose.activity.window.decorView
            // Drawn on the UI thread at the decor view's current size; the NATIVE graphics mode
            // makes real pixels get rendered.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target").mkdirs()
            File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Window saved as ${File("target/start-screen.png").absolutePath}")
    }
}
