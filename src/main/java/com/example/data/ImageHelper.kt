package com.example.data

import org.json.JSONArray

/** Reads and writes the JSON list of image file paths that a note keeps. */
object ImageHelper {
    fun serializeList(paths: List<String>): String = JSONArray(paths).toString()

    /**
     * Throws JSONException when the text is not a JSON array. The default "[]" gives an empty
     * list.
     */
    fun parseList(json: String): List<String> {
        val array = JSONArray(json)
        return List(array.length()) { index -> array.getString(index) }
    }
}
