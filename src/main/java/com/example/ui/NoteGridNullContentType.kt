package com.example.ui

// Looks the item up, then gives every item the same (null) content type.
private class NoteGridNullContentType<T>(
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Kept so an out-of-range index still throws, matching the other adapters.
        items[index]
        return null
    }
}
