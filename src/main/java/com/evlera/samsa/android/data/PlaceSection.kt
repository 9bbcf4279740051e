/*
 * Holds one ordered, named text section of a place, with an icon url.
 */
package com.evlera.samsa.android.data

data class PlaceSection (
    var id: Int = 0,
    var name: String? = null,
    var order: Int = 0,
    var text: String? = null,
    var deleted: Boolean = false,
    var icon_url: String? = null
)
