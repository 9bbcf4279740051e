package com.evlera.samsa.android.data

/**
 * Checked holds the selection state alongside the category data.
 */
data class PlaceCategory(
    var id: Int = 0,
    var name: String? = null,
    var order: Int = 0,
    var deleted: Boolean = false,
    var checked: Boolean = false
)
