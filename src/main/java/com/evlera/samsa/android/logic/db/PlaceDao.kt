/*
 * Room DAO for the place table, with single and bulk inserts that replace rows having an existing
 * key, plus delete, full reads, lookup by place_id and a full wipe.
 */
package com.evlera.samsa.android.logic.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evlera.samsa.android.data.Place

@Dao
interface PlaceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(places: List<Place>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(place: Place)

    @Delete
    fun delete(place: Place)

    @Query("SELECT * FROM place")
    fun getAll(): List<Place>

    /**
     * Room pushes a new list to observers whenever the place table changes.
     */
    @Query("SELECT * FROM place")
    fun getAllLiveData(): LiveData<List<Place>>

    /**
     * Returns an empty list when no place has that id.
     */
    @Query("SELECT * FROM place WHERE place_id = :placeId")
    fun getById(placeId: Int): List<Place>

    @Query("DELETE FROM place")
    fun removeAll()
}
