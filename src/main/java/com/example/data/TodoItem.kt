package com.example.data

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** One checklist row; a note keeps its rows as the JSON that [serializeList] writes. */
data class TodoItem(
    val id: String = UUID.randomUUID().toString(),
    val text: String,
    val isDone: Boolean = false
) {
    companion object {
        fun serializeList(items: List<TodoItem>): String {
            val array = JSONArray()
            for (item in items) {
                array.put(JSONObject().put("id", item.id).put("text", item.text).put("isDone", item.isDone))
            }
            return array.toString()
        }

        /**
         * Keeps each stored id, so rows stay addressable by id across saves; "[]" gives an empty
         * list, and malformed JSON or an absent key throws JSONException.
         */
        fun parseList(json: String): List<TodoItem> {
            val array = JSONArray(json)
            return List(array.length()) { index ->
                val item = array.getJSONObject(index)
                TodoItem(id = item.getString("id"), text = item.getString("text"), isDone = item.getBoolean("isDone"))
            }
        }
    }
}
