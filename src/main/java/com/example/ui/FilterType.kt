package com.example.ui

/** The dashboard's note filters, in the order the top bar offers them. */
enum class FilterType(val displayName: String) {
    /**
     * Entry order sets the chip order. Each chip's test tag is the lowercased name, e.g.
     * "filter_all".
     */
    ALL("All"),
    PINNED("Pinned"),
    CHECKLISTS("Checklists"),
    IMAGES("Images"),
    ARCHIVE("Archive")
}
