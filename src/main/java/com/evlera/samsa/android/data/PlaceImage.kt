/*
 * Holds one image of a place: its id, url, description and deleted flag.
 */
package com.evlera.samsa.android.data

data class PlaceImage (
        var id: Int = 0,
        var url: String? = null,
        var description: String? = null,
        var deleted: Boolean = false
)
