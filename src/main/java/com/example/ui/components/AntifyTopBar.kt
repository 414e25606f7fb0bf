/*
 * Draws the dashboard header without state of its own: the search text, chosen filter, layout and
 * syncing flag all come in as parameters, and every change goes out through a callback. Nothing on
 * screen updates until the caller passes back new values. The title row, search field and chip row
 * stack in one Column.
 */
package com.example.ui.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.ViewAgenda
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.FilterType
import com.example.ui.theme.antifyBlue

/**
 * Dashboard header: app title with the syncing mark, the grid/list toggle, the search field and
 * one filter chip per [FilterType].
 */
@Composable
fun AntifyTopBar(
    searchQuery: String,
    selectedFilter: FilterType,
    onSearchQueryChange: (String) -> Unit,
    onFilterSelected: (FilterType) -> Unit,
    isGridView: Boolean,
    onToggleViewMode: () -> Unit,
    isSyncing: Boolean,
    modifier: Modifier = Modifier
) {
    // Outer padding frames all three parts; the caller's modifier is applied first.
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp)) {
        // The title's weight(1f) takes the free width, pushing the syncing mark and the layout
        // button to the right end.
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Text(
                text = "Antify Notes",
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.weight(1f)
            )
            // Shown only while the repository writes
            if (isSyncing) {
                // Small spinner; DashboardTest finds it by the syncing_indicator tag.
                CircularProgressIndicator(
                    color = antifyBlue,
                    strokeWidth = 2.dp,
                    modifier = Modifier.size(18.dp).testTag("syncing_indicator")
                )
            }
            // The icon shows the layout the button switches to
            IconButton(onClick = onToggleViewMode, modifier = Modifier.testTag("toggle_view_mode_button")) {
                // The description names the action, such as Show as list while in grid mode.
                Icon(
                    imageVector = if (isGridView) Icons.Outlined.ViewAgenda else Icons.Outlined.GridView,
                    contentDescription = if (isGridView) "Show as list" else "Show as grid",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // Controlled by searchQuery: typed text shows only after the caller sends the new query
        // back in.
        OutlinedTextField(
            value = searchQuery,
            onValueChange = onSearchQueryChange,
            placeholder = { Text("Search notes") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            trailingIcon = {
                if (searchQuery.isNotEmpty()) {
                    // Shown only while there is text; it sends an empty string through the same
                    // callback, so clearing is handled like typing.
                    IconButton(onClick = { onSearchQueryChange("") }, modifier = Modifier.testTag("clear_search_button")) {
                        Icon(Icons.Default.Close, contentDescription = "Clear search")
                    }
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp).testTag("search_field")
        )
        // Scrolls sideways so all five chips stay reachable on a narrow screen.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(top = 8.dp)
        ) {
            // entries follows declaration order, so the chips read All, Pinned, Checklists,
            // Images, Archive.
            for (filter in FilterType.entries) {
                // Exactly one chip is selected, the one equal to selectedFilter, and tapping a
                // chip reports it even when it is already selected. Tags come from the enum name
                // lowercased, so ARCHIVE gives filter_archive, the tag the tests click.
                FilterChip(
                    selected = filter == selectedFilter,
                    onClick = { onFilterSelected(filter) },
                    label = { Text(filter.displayName) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = antifyBlue,
                        selectedLabelColor = Color.White
                    ),
                    modifier = Modifier.testTag("filter_${filter.name.lowercase()}")
                )
            }
        }
    }
}
