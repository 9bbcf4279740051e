/*
 * Defines the app's Room database of place categories, places and checked categories, with
 * Converters applied to their columns. It hands out one lazily built instance, from which every
 * DAO used elsewhere is obtained.
 */
package com.evlera.samsa.android.logic.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.evlera.samsa.android.data.CheckedCategory
import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.data.PlaceCategory

/**
 * Changing any of these entities' columns needs a higher version and a migration, or Room refuses
 * to open the existing database file.
 */
@Database(
    entities = [
        PlaceCategory::class, 
        Place::class,
        CheckedCategory::class
               ],
    version = 1
)
@TypeConverters(Converters::class)
abstract class SamsaDatabase : RoomDatabase() {
    abstract fun placeCategoryDao(): PlaceCategoryDao
    abstract fun placeDao(): PlaceDao
    abstract fun checkedCategoryDao(): CheckedCategoryDao

    companion object {
        private const val DATABASE_NAME = "samsa_database"
        /**
         * Holds the instance after the first call, and it lives for the whole process.
         */
        private var samsaDatabase: SamsaDatabase? = null

        @Synchronized
        fun getDatabase(applicationContext: Context): SamsaDatabase {
            // Synchronized, so two threads calling at once get the same instance.
            if (samsaDatabase == null) {
                // Built once under DATABASE_NAME; later calls return this object whatever context
                // they pass.
                samsaDatabase = Room.databaseBuilder(
                    applicationContext,
                    SamsaDatabase::class.java,
                    DATABASE_NAME
                ).build()
            }

            return samsaDatabase as SamsaDatabase
        }
    }
}
