/*
 * Room entity for table place, keyed by id in column place_id, with a default on every field.
 */
package com.evlera.samsa.android.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The generated equals and hashCode compare the Array fields by reference, not by their contents.
 */
@Entity(tableName = "place")
data class Place(
    @PrimaryKey @ColumnInfo(name = "place_id") var id: Int = 0,
    var address: String? = null,
    var annotation: String? = null,
    var categories: Array<Int>? = null,
    var deleted: Boolean = false,
    var visible: Boolean = false,
    var gps: GPS? = null,
    var image_url: String? = null,
    var name: String? = null,
    var text: String? = null,
    var images: Array<PlaceImage>? = null,
    var sections: Array<PlaceSection>? = null
)
