/*
 * Room entity for table checked_category, whose only column, id, is the primary key.
 */
package com.evlera.samsa.android.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "checked_category")
data class CheckedCategory(
    @PrimaryKey var id: Int = 0
)
