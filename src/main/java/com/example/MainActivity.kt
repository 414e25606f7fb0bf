/*
 * Builds the app's objects in onCreate and hands them to Compose: a Room database file, a
 * NoteRepository over its DAO and the application context, and a NoteViewModel made by its
 * factory. It then draws AntifyNotesApp in a Material theme whose primary colour is antifyBlue.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import com.example.data.NoteDatabase
import com.example.data.NoteRepository
import com.example.ui.AntifyNotesApp
import com.example.ui.NoteViewModel
import com.example.ui.theme.antifyBlue

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Built on every onCreate, but ViewModelProvider runs the factory only when this activity
        // has no NoteViewModel yet, so after a rotation the earlier repository stays in use.
        val database = Room.databaseBuilder(applicationContext, NoteDatabase::class.java, "antify_notes.db").build()
        val repository = NoteRepository(database.noteDao(), applicationContext)
        val viewModel = ViewModelProvider(this, NoteViewModel.provideFactory(repository))[NoteViewModel::class.java]
        setContent {
            // Read inside composition, so changing the system dark setting swaps between the light
            // and dark schemes.
            val colorScheme = if (isSystemInDarkTheme()) darkColorScheme(primary = antifyBlue) else lightColorScheme(primary = antifyBlue)
            MaterialTheme(colorScheme = colorScheme) {
                AntifyNotesApp(viewModel)
            }
        }
    }
}
