package com.evlera.samsa.android.data

/**
 * Holds only the id of a category the user has checked.
 */
data class CheckedCategory(
    var id: Int = 0
)
