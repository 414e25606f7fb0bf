/*
 * Draws a note on the dashboard and reports taps through callbacks without changing the note
 * itself. The card's colour, font and size come from the note's ids via the NoteStyle enums, and a
 * tap on the card, a checklist row or one of the three buttons calls the matching lambda.
 * NoteImage, shared with the editor, decodes an attached file and draws it, or draws nothing when
 * decoding fails.
 */
package com.example.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.outlined.Unarchive
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.NoteEntity
import com.example.ui.theme.NoteColor
import com.example.ui.theme.NoteFont
import com.example.ui.theme.NoteFontSize
import com.example.ui.theme.antifyBlue

/**
 * One note on the dashboard, drawn in the note's colour, font and size: images, title, a content
 * preview or the tickable checklist rows, then pin, archive/restore and delete controls.
 */
@Composable
fun NoteCard(
    note: NoteEntity,
    isGridMode: Boolean,
    onClick: () -> Unit,
    onTogglePin: () -> Unit,
    onToggleArchive: () -> Unit,
    onDelete: () -> Unit,
    onToggleTodoItem: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Light or dark canvas follows the system setting; noteColor supplies both the background and
    // the border.
    val isDark = isSystemInDarkTheme()
    val noteColor = NoteColor.fromId(note.color)
    // fromId falls back to SANS and to the DEFAULT size for unknown ids.
    val family = NoteFont.fromId(note.font).family
    val bodySize = NoteFontSize.fromId(note.fontSize).bodySize

    // The same 16 dp shape sets the background, draws the border and clips; clickable comes after
    // clip, so the press ripple stays inside the rounded corners.
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = noteColor.getBackgroundColor(isDark),
        modifier = modifier
            .fillMaxWidth()
            .border(1.dp, noteColor.getBorderColor(isDark), RoundedCornerShape(16.dp))
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Every attached image is drawn, with no cap; grid cards use a 110 dp height and list
            // cards 160 dp.
            for (path in note.imagePaths) {
                NoteImage(path, Modifier.fillMaxWidth().height(if (isGridMode) 110.dp else 160.dp))
            }
            // Blank titles are skipped; the title is 2 sp above the body, so DEFAULT 16 gives 18
            // sp.
            if (note.title.isNotBlank()) {
                Text(
                    text = note.title,
                    fontFamily = family,
                    fontSize = (bodySize + 2).sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
            // A checklist shows every row, while plain content is capped by maxLines below.
            if (note.isTodoList) {
                // Each row has its own clickable, which takes the tap, so ticking a row toggles it
                // without opening the note; tags read card_todo_<note id>_<index>, so note 2's
                // third row is card_todo_2_2.
                note.todoItems.forEachIndexed { index, item ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .clickable { onToggleTodoItem(item.id) }
                            .testTag("card_todo_${note.id}_$index")
                    ) {
                        // The description Done or Not done is how DashboardTest reads a row's
                        // state.
                        Icon(
                            imageVector = if (item.isDone) Icons.Default.CheckBox else Icons.Default.CheckBoxOutlineBlank,
                            contentDescription = if (item.isDone) "Done" else "Not done",
                            tint = if (item.isDone) antifyBlue else MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.size(18.dp)
                        )
                        Text(
                            text = item.text,
                            fontFamily = family,
                            fontSize = bodySize.sp,
                            textDecoration = if (item.isDone) TextDecoration.LineThrough else null,
                            color = MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier.padding(start = 6.dp)
                        )
                    }
                }
            } else if (note.content.isNotBlank()) {
                // Grid cards show up to 8 lines and list cards 4, ending in an ellipsis; blank
                // content shows nothing.
                Text(
                    text = note.content,
                    fontFamily = family,
                    fontSize = bodySize.sp,
                    maxLines = if (isGridMode) 8 else 4,
                    overflow = TextOverflow.Ellipsis,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
            // Pin, archive and delete sit at the right, each 32 dp with an 18 dp icon.
            Row(horizontalArrangement = Arrangement.End, modifier = Modifier.fillMaxWidth()) {
                // Tags embed the note id, as in pin_note_1, so tests address a card's buttons by
                // id.
                IconButton(onClick = onTogglePin, modifier = Modifier.size(32.dp).testTag("pin_note_${note.id}")) {
                    Icon(
                        imageVector = if (note.isPinned) Icons.Filled.PushPin else Icons.Outlined.PushPin,
                        contentDescription = if (note.isPinned) "Unpin" else "Pin",
                        tint = if (note.isPinned) antifyBlue else MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.size(18.dp)
                    )
                }
                // The same button archives and restores; its description reads Restore for an
                // archived note.
                IconButton(onClick = onToggleArchive, modifier = Modifier.size(32.dp).testTag("archive_note_${note.id}")) {
                    Icon(
                        imageVector = if (note.isArchived) Icons.Outlined.Unarchive else Icons.Outlined.Archive,
                        contentDescription = if (note.isArchived) "Restore" else "Archive",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.size(18.dp)
                    )
                }
                IconButton(onClick = onDelete, modifier = Modifier.size(32.dp).testTag("delete_note_${note.id}")) {
                    Icon(
                        imageVector = Icons.Outlined.Delete,
                        contentDescription = "Delete",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.size(18.dp)
                    )
                }
            }
        }
    }
}

/** An attached image, decoded from its stored file path; a file that can't be decoded shows nothing. */
@Composable
fun NoteImage(path: String, modifier: Modifier = Modifier) {
    // Decoded once per path inside remember, on the composing thread; a null result for an absent
    // or undecodable file is remembered too, so it isn't retried until path changes, and the early
    // return draws nothing.
    val bitmap = remember(path) { BitmapFactory.decodeFile(path)?.asImageBitmap() } ?: return
    // Crop fills the given size, cutting off what doesn't fit, and the corners are clipped to 10
    // dp.
    Image(
        bitmap = bitmap,
        contentDescription = "Attached image",
        contentScale = ContentScale.Crop,
        modifier = modifier.clip(RoundedCornerShape(10.dp))
    )
}
