package com.example.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.font.FontFamily

/**
 * Brand accent colour, defined once here for use across the app.
 */
val antifyBlue = Color(0xFF2F6BFF)

/** Note canvas colours, stored on a note by [id]. */
enum class NoteColor(val id: String, private val light: Color, private val dark: Color) {
    DEFAULT("default", Color(0xFFFFFFFF), Color(0xFF1E2129)),
    SAND("sand", Color(0xFFFFF1D0), Color(0xFF4A3F2A)),
    MINT("mint", Color(0xFFD9F5E4), Color(0xFF24423A)),
    SKY("sky", Color(0xFFDCEAFF), Color(0xFF263A57)),
    ROSE("rose", Color(0xFFFFDDE4), Color(0xFF4E2A35)),
    LAVENDER("lavender", Color(0xFFEAE0FF), Color(0xFF3A2E55));

    fun getBackgroundColor(isDark: Boolean): Color = if (isDark) dark else light

    // The border is the background pushed 18% toward white on a dark canvas and 12% toward black
    // on a light one, so the card edge stays visible on both.
    fun getBorderColor(isDark: Boolean): Color =
        if (isDark) lerp(dark, Color.White, 0.18f) else lerp(light, Color.Black, 0.12f)

    companion object {
        /** The entry with this id, or [DEFAULT] for an unknown one; case is ignored as in the palette. */
        fun fromId(id: String): NoteColor = entries.firstOrNull { it.id.equals(id, ignoreCase = true) } ?: DEFAULT
    }
}

/** Note typefaces, mapped to the machine's generic font families. */
enum class NoteFont(val id: String, val displayName: String, val family: FontFamily) {
    SANS("sans", "Sans", FontFamily.SansSerif),
    SERIF("serif", "Serif", FontFamily.Serif),
    MONO("mono", "Mono", FontFamily.Monospace),
    SCRIPT("script", "Script", FontFamily.Cursive);

    companion object {
        /**
         * Unlike NoteColor.fromId, this match is case-sensitive; an unknown or differently cased
         * id falls back to SANS.
         */
        fun fromId(id: String): NoteFont = entries.firstOrNull { it.id == id } ?: SANS
    }
}

/** Body text sizes in sp; titles are drawn a few sizes larger. */
enum class NoteFontSize(val id: String, val displayName: String, val bodySize: Int) {
    SMALL("small", "Small", 14),
    DEFAULT("default", "Default", 16),
    LARGE("large", "Large", 19),
    HUGE("huge", "Huge", 23);

    companion object {
        /**
         * Unknown ids fall back to DEFAULT, 16 sp. The id is what gets stored on a note, so
         * renaming one sends stored notes to this fallback.
         */
        fun fromId(id: String): NoteFontSize = entries.firstOrNull { it.id == id } ?: DEFAULT
    }
}
