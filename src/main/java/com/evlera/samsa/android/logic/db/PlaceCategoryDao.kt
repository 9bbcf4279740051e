/*
 * Room DAO for the place_category table, offering replace-on-conflict insert, delete, full reads
 * as a plain list or as LiveData, lookup by category_id, a row count and a full wipe.
 */
package com.evlera.samsa.android.logic.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evlera.samsa.android.data.PlaceCategory

@Dao
interface PlaceCategoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(placeCategory: PlaceCategory)

    @Delete
    fun delete(placeCategory: PlaceCategory)

    @Query("SELECT * FROM place_category")
    fun getAll(): List<PlaceCategory>

    /**
     * Room refreshes this LiveData whenever the table changes, while the plain list must be
     * queried again.
     */
    @Query("SELECT * FROM place_category")
    fun getAllLiveData(): LiveData<List<PlaceCategory>>

    /**
     * Returns a list, which is empty when no row has that id.
     */
    @Query("SELECT * FROM place_category WHERE category_id = :placeCategoryId")
    fun getById(placeCategoryId: Int): List<PlaceCategory>

    @Query("SELECT COUNT(*) FROM place_category")
    fun getCount() : Int

    @Query("DELETE FROM place_category")
    fun removeAll()
}
