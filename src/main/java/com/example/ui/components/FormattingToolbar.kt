/*
 * Renders a note editor's formatting toolbar: an optional strip of color swatches sits above a
 * horizontally scrollable row of checklist, list, palette, font, size and attachment controls. The
 * composable keeps no note data. It reads the checklist flag and the selected color, font and size
 * ids from its caller and reports every choice through the callbacks, so the highlights only move
 * once the caller passes the new ids back in. Three remembered booleans are its only local state:
 * one shows the swatch strip and two open the dropdown menus. Picking a swatch or menu item fires
 * the callback and then closes the surface that offered it.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatListBulleted
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.FormatColorFill
import androidx.compose.material.icons.filled.FormatListNumbered
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.NoteColor
import com.example.ui.theme.NoteFont
import com.example.ui.theme.NoteFontSize
import com.example.ui.theme.antifyBlue

/**
 * Formatting sub-toolbar.
 * Supports choosing the note background color, font typeface,
 * text size, list markers, and image attachments.
 */
@Composable
fun FormattingToolbar(
    isTodoList: Boolean,
    onToggleTodoList: () -> Unit,
    onInsertBullet: () -> Unit,
    onInsertNumbered: () -> Unit,
    currentColorId: String,
    onColorSelect: (String) -> Unit,
    currentFontId: String,
    onFontSelect: (String) -> Unit,
    currentFontSizeId: String,
    onFontSizeSelect: (String) -> Unit,
    onAttachImageClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This reads the system dark-mode setting rather than the app theme. It drives the container
    // background, the outer border and each swatch's fill and border color.
    val isDarkTheme = isSystemInDarkTheme()

    // These three flags are independent, so the palette can stay open while a menu is open.
    // Because they use remember rather than rememberSaveable, they reset to false when the
    // activity is recreated.
    var showColorPalette by remember { mutableStateOf(false) }
    var showFontMenu by remember { mutableStateOf(false) }
    var showFontSizeMenu by remember { mutableStateOf(false) }

    // The Column stacks the swatch strip above the tools row, so the toolbar grows taller while
    // the palette is shown. In light theme the background is plain white; in dark theme it uses
    // the scheme's surfaceVariant.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(if (isDarkTheme) MaterialTheme.colorScheme.surfaceVariant else Color.White)
            .border(1.dp, if (isDarkTheme) Color(0xFF2E3035) else Color(0xFFE8EAED))
            .padding(vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // SECTION A: Background color palette (shown when toggled)
        AnimatedVisibility(
            visible = showColorPalette,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The strip scrolls horizontally so every swatch stays reachable on narrow screens. It
            // has its own scroll state, separate from the tools row below.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Swatches appear in NoteColor declaration order, one per entry, so adding an enum
                // entry adds a swatch with no change here.
                for (noteColor in NoteColor.entries) {
                    // The comparison ignores case, so a stored id that differs from an entry's id
                    // only in letter case still marks that swatch as selected. The font and size
                    // menus below use exact equality instead. If currentColorId matches no entry,
                    // no swatch is highlighted.
                    val isSelected = currentColorId.equals(noteColor.id, ignoreCase = true)
                    // Fill and border colors both depend on the theme, so the same swatch looks
                    // different in light and dark mode.
                    val bgColor = noteColor.getBackgroundColor(isDarkTheme)
                    val borderColor = noteColor.getBorderColor(isDarkTheme)

                    // Clipping before the background keeps the fill circular, and the border is
                    // drawn on the same CircleShape. A selected swatch gets a 2.5 dp antifyBlue
                    // ring instead of the swatch's own 1 dp border color.
                    Box(
                        modifier = Modifier
                            .size(34.dp)
                            .clip(CircleShape)
                            .background(bgColor)
                            .border(
                                width = if (isSelected) 2.5.dp else 1.dp,
                                color = if (isSelected) antifyBlue else borderColor,
                                shape = CircleShape
                            )
                            .clickable {
                                // The callback runs first, then the flag is cleared, so the strip
                                // fades out through AnimatedVisibility after the choice has been
                                // reported.
                                onColorSelect(noteColor.id)
                                showColorPalette = false
                            }
                            .testTag("color_choice_${noteColor.id}"),
                        contentAlignment = Alignment.Center
                    ) {
                        // Only the selected swatch shows the 18 dp check mark, centered inside the
                        // 34 dp circle.
                        if (isSelected) {
                            Icon(
                                imageVector = Icons.Default.CheckCircle,
                                contentDescription = "Selected color",
                                modifier = Modifier.size(18.dp),
                                tint = antifyBlue
                            )
                        }
                    }
                }
            }
        }

        // SECTION B: Typography & Attachment Tools Row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Check List Toggle
            IconButton(
                onClick = onToggleTodoList,
                modifier = Modifier
                    .size(40.dp)
                    .testTag("toggle_todo_mode_button")
            ) {
                // The icon mirrors isTodoList: a filled box tinted antifyBlue when checklist mode
                // is on, and an outlined box in the normal content color when it is off. The
                // button itself only forwards the tap; the caller flips the flag.
                Icon(
                    imageVector = if (isTodoList) Icons.Default.CheckBox else Icons.Default.CheckBoxOutlineBlank,
                    contentDescription = "Toggle To-Do Checklist",
                    tint = if (isTodoList) antifyBlue else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            // Bulleted List
            IconButton(
                onClick = onInsertBullet,
                modifier = Modifier
                    .size(40.dp)
                    .testTag("insert_bullet_button"),
                enabled = !isTodoList
            ) {
                // Bullet insertion is disabled in checklist mode. The 30% alpha tint is applied by
                // hand because an explicit tint replaces the content color that IconButton would
                // otherwise dim when disabled.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.FormatListBulleted,
                    contentDescription = "Insert Bullet",
                    tint = if (!isTodoList) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f)
                )
            }

            // Numbered List
            IconButton(
                onClick = onInsertNumbered,
                modifier = Modifier
                    .size(40.dp)
                    .testTag("insert_numbered_button"),
                enabled = !isTodoList
            ) {
                // The same rule applies here: numbered insertion is disabled and visibly dimmed
                // whenever isTodoList is true.
                Icon(
                    imageVector = Icons.Default.FormatListNumbered,
                    contentDescription = "Insert Numbered List",
                    tint = if (!isTodoList) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f)
                )
            }

            // Palette Toggle
            IconButton(
                onClick = { showColorPalette = !showColorPalette },
                modifier = Modifier
                    .size(40.dp)
                    .testTag("toggle_color_palette_button")
            ) {
                // This button toggles the swatch strip. Its icon turns antifyBlue while the strip
                // is open, so the open state can be seen even after scrolling the row.
                Icon(
                    imageVector = Icons.Default.FormatColorFill,
                    contentDescription = "Note Color Palette",
                    tint = if (showColorPalette) antifyBlue else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            // Font Family Dropdown Button
            Box(contentAlignment = Alignment.TopStart) {
                // Wrapping the button and the DropdownMenu in one Box anchors the menu to this
                // button's position. The button only ever sets the flag to true; the menu closes
                // through dismissal or a selection.
                IconButton(
                    onClick = { showFontMenu = true },
                    modifier = Modifier
                        .size(40.dp)
                        .testTag("font_family_button")
                ) {
                    // A styled "Aa" text label stands in for an icon, tinted antifyBlue like the
                    // other active controls.
                    Text(
                        text = "Aa",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Black,
                        color = antifyBlue
                    )
                }

                // Tapping outside the menu or pressing back triggers onDismissRequest, which
                // clears the flag without reporting any font change.
                DropdownMenu(
                    expanded = showFontMenu,
                    onDismissRequest = { showFontMenu = false }
                ) {
                    // Each NoteFont entry is previewed in its own font family. The entry whose id
                    // exactly matches currentFontId is drawn bold in antifyBlue; if no id matches,
                    // every entry looks unselected.
                    for (font in NoteFont.entries) {
                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = font.displayName,
                                    color = if (currentFontId == font.id) antifyBlue else MaterialTheme.colorScheme.onSurface,
                                    fontWeight = if (currentFontId == font.id) FontWeight.Bold else FontWeight.Normal,
                                    fontFamily = font.family
                                )
                            },
                            onClick = {
                                onFontSelect(font.id)
                                showFontMenu = false
                            },
                            modifier = Modifier.testTag("font_option_${font.id}")
                        )
                    }
                }
            }

            // Font Scaling Dropdown Button
            Box(contentAlignment = Alignment.TopStart) {
                // This follows the same anchor-and-flag pattern as the font menu, with
                // showFontSizeMenu as its own independent state.
                IconButton(
                    onClick = { showFontSizeMenu = true },
                    modifier = Modifier
                        .size(40.dp)
                        .testTag("font_size_button")
                ) {
                    // The "TT" label is set slightly smaller (12 sp) than the font button's "Aa"
                    // (14 sp).
                    Text(
                        text = "TT",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = antifyBlue
                    )
                }

                // Dismissing this menu leaves the current size unchanged; only tapping an item
                // reports a new id.
                DropdownMenu(
                    expanded = showFontSizeMenu,
                    onDismissRequest = { showFontSizeMenu = false }
                ) {
                    // Each option is rendered at its bodySize converted to sp, so the menu
                    // previews the actual text size. For example, a bodySize of 18 draws that
                    // option at 18 sp. The current size is marked bold and blue by exact id match.
                    for (size in NoteFontSize.entries) {
                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = size.displayName,
                                    color = if (currentFontSizeId == size.id) antifyBlue else MaterialTheme.colorScheme.onSurface,
                                    fontWeight = if (currentFontSizeId == size.id) FontWeight.Bold else FontWeight.Normal,
                                    fontSize = size.bodySize.sp
                                )
                            },
                            onClick = {
                                onFontSizeSelect(size.id)
                                showFontSizeMenu = false
                            },
                            modifier = Modifier.testTag("font_size_option_${size.id}")
                        )
                    }
                }
            }

            // Image Attachment Picker
            IconButton(
                onClick = onAttachImageClick,
                modifier = Modifier
                    .size(40.dp)
                    .testTag("attach_image_button")
            ) {
                // The attach button is never disabled, even in checklist mode. It changes no local
                // state and only forwards the tap to the caller.
                Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = "Attach File or Photo",
                    tint = antifyBlue
                )
            }
        }
    }
}
