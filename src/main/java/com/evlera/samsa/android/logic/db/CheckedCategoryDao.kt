/*
 * Room DAO for the checked_category table, which FilterViewModel uses to add, remove and list
 * checked categories.
 */
package com.evlera.samsa.android.logic.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evlera.samsa.android.data.CheckedCategory

@Dao
interface CheckedCategoryDao {

    /**
     * REPLACE overwrites a row with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(checkedCategory: CheckedCategory)

    @Delete
    fun delete(checkedCategory: CheckedCategory)

    @Query("SELECT * FROM checked_category")
    fun getAll(): List<CheckedCategory>
}
