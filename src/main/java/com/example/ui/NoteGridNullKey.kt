package com.example.ui

/**
 * Shared lambda that maps any item to null.
 */
private val NoteGridNullKey: (Any?) -> Any? = { null }
