package com.example

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals

/**
 * Starter note titles exactly as seeded, emoji included, since text lookups here match whole
 * texts.
 */
const val WELCOME = "Welcome to Antify Notes ⚡"
const val GTD = "Getting Things Done 📋"
const val DESIGN = "Design Principles ✍️"

/** Waits until a node with [text] shows; Room writes and queries run off the UI thread. */
fun ComposeTestRule.waitForText(text: String) = waitUntil(10_000) {
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
}

/**
 * Matches whole texts only, so a note that merely contains this text does not keep the wait going.
 */
fun ComposeTestRule.waitUntilGone(text: String) = waitUntil(10_000) {
    onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
}

fun ComposeTestRule.click(tag: String) = onNodeWithTag(tag).performClick()

/** The dashboard's note cards. */
val isNoteCard = SemanticsMatcher("is a note card") {
    // Nodes without a test tag never match. The prefix covers every note id.
    it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("note_card_") == true
}

/** Asserts the editable text of a text field. */
fun SemanticsNodeInteraction.assertTextContainsExactly(text: String): SemanticsNodeInteraction = apply {
    // Compares the field's editable text only, for exact equality, so a label or placeholder is
    // not included.
    assertEquals(text, fetchSemanticsNode().config[SemanticsProperties.EditableText].text)
}
