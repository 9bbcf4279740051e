/*
 * Room entity for table place_category, keyed by id in column category_id; order, deleted and
 * checked default to 0 and false.
 */
package com.evlera.samsa.android.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "place_category")
data class PlaceCategory(
    @PrimaryKey @ColumnInfo(name = "category_id") var id: Int = 0,
    var name: String? = null,
    var order: Int = 0,
    var deleted: Boolean = false,
    var checked: Boolean = false
)
