/*
 * Draws one note for editing and sends every change to the view model instead of keeping local
 * state: each field shows its value from note, so typed text appears only once the caller
 * recomposes with an updated note. The top row, the scrolling images, title and body area, and the
 * bottom FormattingToolbar all route their actions to NoteViewModel methods, and the system photo
 * picker hands the chosen image's Uri to attachImage. The note's font, size and colour ids are
 * resolved through the NoteStyle enums, which fall back to defaults for unknown ids.
 */
package com.example.ui

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.outlined.Unarchive
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.NoteEntity
import com.example.ui.components.FormattingToolbar
import com.example.ui.components.NoteImage
import com.example.ui.theme.NoteColor
import com.example.ui.theme.NoteFont
import com.example.ui.theme.NoteFontSize
import com.example.ui.theme.antifyBlue

/**
 * Full-screen editor for [note]: title and text, or checklist rows, attached images, note actions
 * and the formatting toolbar. Every change goes through [viewModel]; back calls [onClose].
 */
@Composable
fun NoteEditorScreen(
    note: NoteEntity,
    viewModel: NoteViewModel,
    onClose: () -> Unit
) {
    // Chooses between each NoteColor's light and dark background, following the system setting.
    val isDark = isSystemInDarkTheme()
    // Unknown font ids fall back to SANS and unknown size ids to DEFAULT, 16 sp, through fromId.
    val family = NoteFont.fromId(note.font).family
    val bodySize = NoteFontSize.fromId(note.fontSize).bodySize
    // Shared base style: the title adds 6 to the body size, so DEFAULT 16 gives a 22 sp title and
    // HUGE 23 a 29 sp one.
    val bodyStyle = TextStyle(fontFamily = family, fontSize = bodySize.sp, color = MaterialTheme.colorScheme.onSurface)
    // Transparent fields, so the note's colour shows behind them
    val fieldColors = TextFieldDefaults.colors(
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent
    )
    // Remembered across recompositions; the picker returns null on cancel, which is ignored, and a
    // picked image reaches attachImage as a Uri.
    val pickImageLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri -> if (uri != null) viewModel.attachImage(uri) }

    // System back does the same as the arrow button: it only calls onClose.
    BackHandler(onBack = onClose)

    Surface(color = NoteColor.fromId(note.color).getBackgroundColor(isDark), modifier = Modifier.fillMaxSize()) {
        // MainActivity turns on edge-to-edge drawing, so this column pads for the status bar,
        // navigation bar and keyboard itself; imePadding keeps the toolbar above the keyboard.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.statusBars)
                .windowInsetsPadding(WindowInsets.navigationBars)
                .imePadding()
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp)) {
                IconButton(onClick = onClose, modifier = Modifier.testTag("editor_back_button")) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
                // Pushes pin, archive and delete to the end of the row.
                Spacer(Modifier.weight(1f))
                // Icon, label and tint follow note.isPinned, so the new state shows only once the
                // view model passes back the changed note.
                IconButton(onClick = { viewModel.togglePinCurrentNote() }, modifier = Modifier.testTag("editor_pin_button")) {
                    Icon(
                        imageVector = if (note.isPinned) Icons.Filled.PushPin else Icons.Outlined.PushPin,
                        contentDescription = if (note.isPinned) "Unpin" else "Pin",
                        tint = if (note.isPinned) antifyBlue else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                IconButton(onClick = { viewModel.toggleArchiveCurrentNote() }, modifier = Modifier.testTag("editor_archive_button")) {
                    Icon(
                        imageVector = if (note.isArchived) Icons.Outlined.Unarchive else Icons.Outlined.Archive,
                        contentDescription = if (note.isArchived) "Unarchive" else "Archive"
                    )
                }
                // Calls only deleteCurrentNote, not onClose.
                IconButton(onClick = { viewModel.deleteCurrentNote() }, modifier = Modifier.testTag("editor_delete_button")) {
                    Icon(Icons.Outlined.Delete, contentDescription = "Delete note")
                }
            }

            // weight(1f) gives the scrolling middle all the height left over, so the top row and
            // the toolbar stay fixed while images, title and body scroll.
            Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 8.dp)) {
                // The index only builds the test tag, so after a removal the tags of later images
                // shift down by one; removal itself is asked for by path.
                note.imagePaths.forEachIndexed { index, path ->
                    Box(modifier = Modifier.padding(8.dp)) {
                        // NoteImage draws nothing for a file it can't decode, yet the Box still
                        // shows the remove button, so such an entry can still be removed.
                        NoteImage(path, Modifier.fillMaxWidth().height(200.dp))
                        IconButton(
                            onClick = { viewModel.removeImage(path) },
                            modifier = Modifier.align(Alignment.TopEnd).testTag("remove_image_$index")
                        ) {
                            // White so the button reads over the image.
                            Icon(Icons.Default.Close, contentDescription = "Remove image", tint = Color.White)
                        }
                    }
                }
                // Controlled field: its value is note.title, and each keystroke goes to
                // updateTitle.
                TextField(
                    value = note.title,
                    onValueChange = { viewModel.updateTitle(it) },
                    placeholder = { Text("Title", style = bodyStyle.copy(fontSize = (bodySize + 6).sp)) },
                    textStyle = bodyStyle.copy(fontSize = (bodySize + 6).sp, fontWeight = FontWeight.Bold),
                    colors = fieldColors,
                    modifier = Modifier.fillMaxWidth().testTag("editor_title_field")
                )
                if (note.isTodoList) {
                    note.todoItems.forEachIndexed { index, item ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Rows are toggled, edited and deleted by their id, not their
                            // position; the index only builds test tags.
                            Checkbox(
                                checked = item.isDone,
                                onCheckedChange = { viewModel.toggleTodoItem(item.id) },
                                colors = CheckboxDefaults.colors(checkedColor = antifyBlue),
                                modifier = Modifier.testTag("todo_check_$index")
                            )
                            // weight(1f) lets the text take the width between the checkbox and the
                            // delete button; done rows are struck through.
                            TextField(
                                value = item.text,
                                onValueChange = { viewModel.updateTodoItem(item.id, it) },
                                placeholder = { Text("List item", style = bodyStyle) },
                                textStyle = bodyStyle.copy(textDecoration = if (item.isDone) TextDecoration.LineThrough else null),
                                colors = fieldColors,
                                modifier = Modifier.weight(1f).testTag("todo_text_$index")
                            )
                            IconButton(onClick = { viewModel.deleteTodoItem(item.id) }, modifier = Modifier.testTag("todo_delete_$index")) {
                                Icon(Icons.Default.Close, contentDescription = "Delete item")
                            }
                        }
                    }
                    // Only calls addTodoItem; the new row appears when the updated note comes
                    // back.
                    TextButton(onClick = { viewModel.addTodoItem() }, modifier = Modifier.testTag("add_todo_item_button")) {
                        Icon(Icons.Default.Add, contentDescription = null, tint = antifyBlue)
                        Text("Add item", color = antifyBlue)
                    }
                } else {
                    // Plain body text, shown when the note is not a checklist.
                    TextField(
                        value = note.content,
                        onValueChange = { viewModel.updateContent(it) },
                        placeholder = { Text("Note", style = bodyStyle) },
                        textStyle = bodyStyle,
                        colors = fieldColors,
                        modifier = Modifier.fillMaxWidth().testTag("editor_content_field")
                    )
                }
            }

            // Sits outside the scrolling column, so it stays at the bottom; it gets the note's
            // current mode, colour, font and size ids and routes each choice to the view model,
            // and its attach action opens the photo picker limited to images.
            FormattingToolbar(
                isTodoList = note.isTodoList,
                onToggleTodoList = { viewModel.toggleTodoListMode() },
                onInsertBullet = { viewModel.insertBulletAtEnd() },
                onInsertNumbered = { viewModel.insertNumberedItemAtEnd() },
                currentColorId = note.color,
                onColorSelect = { viewModel.setColor(it) },
                currentFontId = note.font,
                onFontSelect = { viewModel.setFont(it) },
                currentFontSizeId = note.fontSize,
                onFontSizeSelect = { viewModel.setFontSize(it) },
                onAttachImageClick = {
                    pickImageLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }
            )
        }
    }
}
