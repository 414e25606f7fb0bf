/*
 * Renders the notes dashboard, or hands the whole screen to NoteEditorScreen while the view model
 * reports a note being edited. View-model state flows are collected at the top and drive
 * everything below. The top bar's search, filter and view-mode controls write back through
 * view-model setters, and the resulting displayedNotes are split into pinned and unpinned
 * sections, shown either in a two-column staggered grid or in a single column. A local
 * showCreateMenu flag expands three secondary create buttons above the main button; the photo
 * button goes out to the system picker and comes back through a launcher callback. Messages the
 * view model posts are shown as snackbars by an effect that may call undoDelete and then clears
 * the message.
 */
package com.example.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.components.AntifyTopBar
import com.example.ui.components.NoteCard
import com.example.ui.theme.antifyBlue

// ==========================================
// ROOT COMPONENT
// ==========================================
@Composable
fun AntifyNotesApp(
    viewModel: NoteViewModel,
    modifier: Modifier = Modifier
) {
    // Read once per composition and used for the hard-coded light/dark colours of the menu labels,
    // the small buttons and the empty-state logo background, which do not come from the theme
    // colour scheme.
    val isDark = isSystemInDarkTheme()
    
    // Collect classification state flows
    val displayedNotes by viewModel.displayedNotes.collectAsStateWithLifecycle()
    // Each flow is collected with lifecycle awareness, so collection stops while the lifecycle is
    // below STARTED and resumes with the latest value. Every change recomposes this function, and
    // the editor check, the empty state and the list layout are all decided again from these
    // values.
    val searchQuery by viewModel.searchQuery.collectAsStateWithLifecycle()
    // Used both by the top bar chip selection and by the empty-state text, which names the filter
    // when nothing matches it.
    val activeFilter by viewModel.activeFilter.collectAsStateWithLifecycle()
    // Chooses between the staggered grid and the single-column list further down; both are built
    // from the same pinned/unpinned split.
    val isGridView by viewModel.isGridView.collectAsStateWithLifecycle()
    // Only passed through to the top bar; nothing else in this composable reacts to syncing.
    val isSyncing by viewModel.isSyncing.collectAsStateWithLifecycle()
    // A non-null value replaces the whole dashboard with the editor (see the early return below).
    // The property is delegated, so Kotlin cannot smart-cast it after the null check, which is why
    // the editor call uses !!.
    val activeEditingNote by viewModel.currentEditingNote.collectAsStateWithLifecycle()
    // Also the key of the LaunchedEffect below: an effect run starts only when this value changes,
    // so posting the same text twice in a row without clearing it in between shows it once.
    val snackbarMessage by viewModel.snackbarMessage.collectAsStateWithLifecycle()

    // Material3 Scaffold states
    val snackbarHostState = remember { SnackbarHostState() }
    // Plain remember, so the open/closed state lives only as long as this composition. It is
    // flipped by the main button, and each secondary button sets it back to false before acting,
    // so the menu is already closed when the picker or editor appears.
    var showCreateMenu by remember { mutableStateOf(false) }

    // Setup Photo Library Launcher
    val pickImageLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        if (uri != null) {
            // Start a new text-based note and attach the selected image
            viewModel.startNewNote(isTodoList = false)
            // Called after startNewNote, so the image goes to the note just started by the
            // previous line. If the picker is cancelled, uri is null and neither view-model call
            // is made.
            viewModel.attachImage(uri)
        }
    }

    // Display snackbars dynamically when state updates (e.g. Undo actions)
    LaunchedEffect(snackbarMessage) {
        // A null message skips the body. When clearSnackbarMessage changes the key, the effect
        // runs again; if the new value is null, it does nothing.
        snackbarMessage?.let { message ->
            val resultOutcome = snackbarHostState.showSnackbar(
                message = message,
                actionLabel = if (message == "Note deleted") "Undo" else null,
                duration = SnackbarDuration.Short
            )
            // showSnackbar suspends until the snackbar is dismissed or its action is tapped. Only
            // the exact text "Note deleted" gets the Undo label, so every other message can only
            // end as Dismissed, and undo is never triggered for it.
            if (resultOutcome == SnackbarResult.ActionPerformed) {
                viewModel.undoDelete()
            }
            // Runs after either outcome so the message is consumed. If a different message arrives
            // while one is showing, the key change cancels this coroutine. The snackbar is
            // dismissed, and neither undoDelete nor this clear runs for the cancelled message; the
            // new run handles the new one.
            viewModel.clearSnackbarMessage()
        }
    }

    // If actively editing or writing a note, switch immersion flow to the Editor Screen.
    if (activeEditingNote != null) {
        // The editor gets the view model itself plus a close callback. Closing goes through
        // viewModel.closeEditor, and the dashboard returns when currentEditingNote becomes null
        // again.
        NoteEditorScreen(
            note = activeEditingNote!!,
            viewModel = viewModel,
            onClose = { viewModel.closeEditor() }
        )
        // Returning early means the Scaffold, its SnackbarHost and the FAB menu are not composed
        // while editing. The flows above stay collected and the snackbar effect stays active, but
        // a snackbar has no visible host during that time.
        return
    }

    // Main Dashboard Screen Layout
    Scaffold(
        modifier = modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars),
        snackbarHost = {
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars)
            )
        },
        floatingActionButton = {
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier
                    .padding(end = 4.dp, bottom = 8.dp)
                    .windowInsetsPadding(WindowInsets.navigationBars)
            ) {
                // Secondary Extended Actions Menu (Animated visibility)
                AnimatedVisibility(
                    visible = showCreateMenu,
                    enter = fadeIn() + scaleIn(),
                    exit = fadeOut() + scaleOut()
                ) {
                    // The rows stack top to bottom as photo, to-do, then text, each right-aligned
                    // so the labels sit to the left of their round buttons. The whole block fades
                    // and scales in and out together with showCreateMenu, directly above the main
                    // button.
                    Column(
                        horizontalAlignment = Alignment.End,
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // 1. Photo Note
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.End) {
                            // The label chip is decoration only, with no click handler; only the
                            // round button next to it acts.
                            Surface(
                                shape = RoundedCornerShape(8.dp),
                                color = if (isDark) Color(0xFF262830) else Color.White,
                                shadowElevation = 2.dp,
                                modifier = Modifier.padding(end = 8.dp)
                            ) {
                                Text(
                                    "Photo Note",
                                    style = MaterialTheme.typography.labelSmall.copy(
                                        color = MaterialTheme.colorScheme.onSurface,
                                        fontWeight = FontWeight.SemiBold
                                    ),
                                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp)
                                )
                            }
                            // Closes the menu, then opens the system photo picker restricted to
                            // images. The chosen Uri, or null on cancel, arrives in the
                            // pickImageLauncher callback declared at the top, which starts the
                            // note.
                            FloatingActionButton(
                                onClick = {
                                    showCreateMenu = false
                                    pickImageLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                                },
                                containerColor = if (isDark) Color(0xFF2E313B) else Color(0xFFEDEFF3),
                                contentColor = antifyBlue,
                                shape = CircleShape,
                                elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 3.dp),
                                modifier = Modifier
                                    .size(46.dp)
                                    .testTag("fab_photo_note_button")
                            ) {
                                // The content descriptions here and on the other two buttons are
                                // the accessibility labels; the test tags on the button modifiers
                                // are what tests find them by.
                                Icon(Icons.Outlined.PhotoLibrary, "Attach photo note")
                            }
                        }

                        // 2. To Do Note
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.End) {
                            // Same label chip styling as the photo row; the three rows differ only
                            // in text, icon, test tag and click action.
                            Surface(
                                shape = RoundedCornerShape(8.dp),
                                color = if (isDark) Color(0xFF262830) else Color.White,
                                shadowElevation = 2.dp,
                                modifier = Modifier.padding(end = 8.dp)
                            ) {
                                Text(
                                    "To Do List",
                                    style = MaterialTheme.typography.labelSmall.copy(
                                        color = MaterialTheme.colorScheme.onSurface,
                                        fontWeight = FontWeight.SemiBold
                                    ),
                                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp)
                                )
                            }
                            // A to-do note is started with isTodoList set to true. This is the
                            // only create path that passes true.
                            FloatingActionButton(
                                onClick = {
                                    showCreateMenu = false
                                    viewModel.startNewNote(isTodoList = true)
                                },
                                containerColor = if (isDark) Color(0xFF2E313B) else Color(0xFFEDEFF3),
                                contentColor = antifyBlue,
                                shape = CircleShape,
                                elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 3.dp),
                                modifier = Modifier
                                    .size(46.dp)
                                    .testTag("fab_todo_list_button")
                            ) {
                                // Icon for the only create path that starts a to-do list.
                                Icon(Icons.Outlined.Checklist, "Add To-Do list")
                            }
                        }

                        // 3. Write Note
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.End) {
                            Surface(
                                shape = RoundedCornerShape(8.dp),
                                color = if (isDark) Color(0xFF262830) else Color.White,
                                shadowElevation = 2.dp,
                                modifier = Modifier.padding(end = 8.dp)
                            ) {
                                Text(
                                    "Write Note",
                                    style = MaterialTheme.typography.labelSmall.copy(
                                        color = MaterialTheme.colorScheme.onSurface,
                                        fontWeight = FontWeight.SemiBold
                                    ),
                                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp)
                                )
                            }
                            // Calls the same startNewNote(isTodoList = false) as the photo path
                            // but attaches nothing, so the result is a plain text note.
                            FloatingActionButton(
                                onClick = {
                                    showCreateMenu = false
                                    viewModel.startNewNote(isTodoList = false)
                                },
                                containerColor = if (isDark) Color(0xFF2E313B) else Color(0xFFEDEFF3),
                                contentColor = antifyBlue,
                                shape = CircleShape,
                                elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 3.dp),
                                modifier = Modifier
                                    .size(46.dp)
                                    .testTag("fab_text_note_button")
                            ) {
                                Icon(Icons.Outlined.EditNote, "Add quick note")
                            }
                        }
                    }
                }

                // Primary Master FAB Toggle
                FloatingActionButton(
                    onClick = { showCreateMenu = !showCreateMenu },
                    containerColor = antifyBlue,
                    contentColor = Color.White,
                    shape = RoundedCornerShape(18.dp),
                    elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 6.dp),
                    modifier = Modifier
                        .size(58.dp)
                        .testTag("primary_add_note_fab")
                ) {
                    // The icon and its description follow showCreateMenu: Close while the menu is
                    // open, Add while it is closed. This one button both opens and closes the
                    // menu.
                    Icon(
                        imageVector = if (showCreateMenu) Icons.Default.Close else Icons.Default.Add,
                        contentDescription = if (showCreateMenu) "Close actions" else "Create Note Action",
                        modifier = Modifier.size(28.dp)
                    )
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // High-fidelity header
            AntifyTopBar(
                searchQuery = searchQuery,
                selectedFilter = activeFilter,
                onSearchQueryChange = { viewModel.setSearchQuery(it) },
                onFilterSelected = { viewModel.setFilter(it) },
                isGridView = isGridView,
                onToggleViewMode = { viewModel.toggleViewMode() },
                isSyncing = isSyncing
            )

            // Main Layout container
            if (displayedNotes.isEmpty()) {
                // Empty state container
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // This empty state appears whenever displayedNotes is empty, whether there are
                    // no notes at all or a search or filter removed them all; the text below tells
                    // these cases apart.
                    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                        // Keep brand icon here
                        Image(
                            painter = painterResource(id = com.example.R.drawable.ic_antify_logo),
                            contentDescription = "Antify Notes",
                            modifier = Modifier
                                .size(72.dp)
                                .clip(CircleShape)
                                .background(if (isDark) Color(0xFF1E2129) else Color(0xFFE9ECF2))
                                .padding(16.dp)
                        )
                        Spacer(Modifier.height(18.dp))
                        // Search takes priority over the filter. A non-empty query always gives
                        // the search message, even when a filter other than ALL is active. Only
                        // with an empty query and a filter other than ALL is the filter named,
                        // lower-cased: a displayName of "Work" would read "No work notes found".
                        // With no query and ALL, the welcome line shows.
                        Text(
                            text = if (searchQuery.isNotEmpty()) {
                                "No notes match your search"
                            } else if (activeFilter != FilterType.ALL) {
                                "No ${activeFilter.displayName.lowercase()} notes found"
                            } else {
                                "Your thoughts, effortlessly organized"
                            },
                            style = MaterialTheme.typography.titleMedium.copy(
                                color = MaterialTheme.colorScheme.onSurface,
                                fontWeight = FontWeight.SemiBold
                            ),
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(8.dp))
                        // This hint is the same in all three empty cases and points to the main
                        // button.
                        Text(
                            text = "Tap the + button in the bottom right to capture a thought, to-do list, or photo.",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                                lineHeight = 20.sp
                            ),
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(horizontal = 24.dp)
                        )
                    }
                }
            } else {
                // Splits the filtered list in two passes, each keeping the view model's order.
                // Every note lands in exactly one list because isPinned is a Boolean; for example,
                // 5 notes with 2 pinned give 2 pinned and 3 unpinned.
                val pinned = displayedNotes.filter { it.isPinned }
                val unpinned = displayedNotes.filter { !it.isPinned }

                // Both branches build the same sequence of a PINNED header, pinned cards, an
                // OTHERS header and then unpinned cards. They differ only in container, padding,
                // header spacing, the isGridMode flag and the callback classes passed to the
                // cards. The 90.dp bottom padding lets the last cards scroll up past the floating
                // buttons.
                if (isGridView) {
                    // Double-column Staggered Grid
                    LazyVerticalStaggeredGrid(
                        columns = StaggeredGridCells.Fixed(2),
                        modifier = Modifier
                            .fillMaxSize()
                            .testTag("notes_staggered_grid"),
                        contentPadding = PaddingValues(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 90.dp),
                        verticalItemSpacing = 10.dp,
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Headers appear only when there is at least one pinned note. With no
                        // pinned notes, unpinned cards are shown with no header at all.
                        if (pinned.isNotEmpty()) {
                            // FullLine makes the header span both columns instead of taking one
                            // cell of the two-column grid.
                            item(span = StaggeredGridItemSpan.FullLine) {
                                Text(
                                    text = "PINNED",
                                    style = MaterialTheme.typography.labelMedium.copy(
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        fontWeight = FontWeight.Bold,
                                        letterSpacing = 0.8.sp
                                    ),
                                    modifier = Modifier.padding(start = 4.dp, top = 4.dp, bottom = 6.dp)
                                )
                            }
                            // Keys let the grid keep each card's identity when notes move between
                            // sections or reorder. Pinned and unpinned items share one lazy
                            // layout, so every note id must be unique across both lists, or the
                            // layout rejects the duplicate key. The card test tag uses the same id
                            // in both grid and list mode, so a test can find a card in either
                            // layout.
                            items(pinned, key = { it.id }) { note ->
                                // Each card callback is one of the classes beside this file, bound to
                                // this note.
                                NoteCard(
                                    note = note,
                                    isGridMode = true,
                                    onClick = GridPinnedCardOpen(viewModel, note),
                                    onTogglePin = GridPinnedCardTogglePin(viewModel, note),
                                    onToggleArchive = GridPinnedCardToggleArchive(viewModel, note),
                                    onDelete = GridPinnedCardDelete(viewModel, note),
                                    onToggleTodoItem = GridPinnedCardToggleTodoItem(viewModel, note),
                                    modifier = Modifier.testTag("note_card_${note.id}")
                                )
                            }
                            // OTHERS is shown only when both sections have notes, so a list with
                            // only pinned notes has no empty OTHERS heading.
                            if (unpinned.isNotEmpty()) {
                                // Full-width like the PINNED header, but with larger top padding
                                // to separate it from the last pinned cards.
                                item(span = StaggeredGridItemSpan.FullLine) {
                                    Text(
                                        text = "OTHERS",
                                        style = MaterialTheme.typography.labelMedium.copy(
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            fontWeight = FontWeight.Bold,
                                            letterSpacing = 0.8.sp
                                        ),
                                        modifier = Modifier.padding(start = 4.dp, top = 14.dp, bottom = 6.dp)
                                    )
                                }
                            }
                        }
                        // Outside the pinned check, so unpinned notes render whether or not any
                        // note is pinned. In grid mode their cards get their own callback classes,
                        // built from the view model and the note, as the pinned cards do.
                        items(unpinned, key = { it.id }) { note ->
                            NoteCard(
                                note = note,
                                isGridMode = true,
                                onClick = GridOtherCardOpen(viewModel, note),
                                onTogglePin = GridOtherCardTogglePin(viewModel, note),
                                onToggleArchive = GridOtherCardToggleArchive(viewModel, note),
                                onDelete = GridOtherCardDelete(viewModel, note),
                                onToggleTodoItem = GridOtherCardToggleTodoItem(viewModel, note),
                                modifier = Modifier.testTag("note_card_${note.id}")
                            )
                        }
                    }
                } else {
                    // Single column vertical scrolling feed
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .testTag("notes_linear_list"),
                        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 90.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Same header rule as the grid: the PINNED heading, the pinned cards and
                        // the OTHERS heading are all emitted only when something is pinned.
                        if (pinned.isNotEmpty()) {
                            // In a single column every item already takes the full width, so no
                            // span is needed here, unlike in the grid.
                            item {
                                Text(
                                    text = "PINNED",
                                    style = MaterialTheme.typography.labelMedium.copy(
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        fontWeight = FontWeight.Bold,
                                        letterSpacing = 0.8.sp
                                    ),
                                    modifier = Modifier.padding(start = 4.dp, top = 4.dp, bottom = 8.dp)
                                )
                            }
                            // List mode passes isGridMode = false and its own set of callback
                            // classes, each given the view model and this note. The id key has the
                            // same uniqueness requirement as in the grid.
                            items(pinned, key = { it.id }) { note ->
                                NoteCard(
                                    note = note,
                                    isGridMode = false,
                                    onClick = ListPinnedCardOpen(viewModel, note),
                                    onTogglePin = ListPinnedCardTogglePin(viewModel, note),
                                    onToggleArchive = ListPinnedCardToggleArchive(viewModel, note),
                                    onDelete = ListPinnedCardDelete(viewModel, note),
                                    onToggleTodoItem = ListPinnedCardToggleTodoItem(viewModel, note),
                                    modifier = Modifier.testTag("note_card_${note.id}")
                                )
                            }
                            // Shown only when pinned and unpinned notes both exist; this heading
                            // uses 8.dp bottom padding instead of the grid's 6.dp.
                            if (unpinned.isNotEmpty()) {
                                item {
                                    Text(
                                        text = "OTHERS",
                                        style = MaterialTheme.typography.labelMedium.copy(
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            fontWeight = FontWeight.Bold,
                                            letterSpacing = 0.8.sp
                                        ),
                                        modifier = Modifier.padding(start = 4.dp, top = 14.dp, bottom = 8.dp)
                                    )
                                }
                            }
                        }
                        // Rendered in every non-empty case, with or without pinned notes, in the
                        // order the partition above kept.
                        items(unpinned, key = { it.id }) { note ->
                            NoteCard(
                                note = note,
                                isGridMode = false,
                                onClick = ListOtherCardOpen(viewModel, note),
                                onTogglePin = ListOtherCardTogglePin(viewModel, note),
                                onToggleArchive = ListOtherCardToggleArchive(viewModel, note),
                                onDelete = ListOtherCardDelete(viewModel, note),
                                onToggleTodoItem = ListOtherCardToggleTodoItem(viewModel, note),
                                modifier = Modifier.testTag("note_card_${note.id}")
                            )
                        }
                    }
                }
            }
        }
    }
}
