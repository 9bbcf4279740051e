/*
 * Checks the Room DAOs directly, without any screen. A place written with all its fields must read
 * back equal, array fields included. The category and checked-category tables must replace rows
 * that share an id, and must let rows be removed. Every query goes through database, which runs it
 * off the main thread.
 */
package com.evlera.samsa.android

import com.evlera.samsa.android.data.CheckedCategory
import com.evlera.samsa.android.data.GPS
import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.data.PlaceCategory
import com.evlera.samsa.android.data.PlaceImage
import com.evlera.samsa.android.data.PlaceSection
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class DatabaseTest : AppTest() {

    @Test
    fun storedPlaceReadsBackFieldByField() {
        // Place 7 sets every field, with one image and one section, so every field, including the
        // three arrays, has to survive the write and the read back.
        val place = Place(
            7, "Husova 1", "Short", arrayOf(1, 3), false, true, GPS(50.08, 14.42), "http://x/p.png", "Name", "Text",
            arrayOf(PlaceImage(70, "http://x/70.png", "Front")), arrayOf(PlaceSection(71, "History", 1, "<b>Old</b>", false, "http://x/i.png"))
        )
        // Place 8 leaves every other field at its default, so a sparse place must be storable too;
        // getAll below counts both places.
        database { it.placeDao().insertAll(listOf(place, Place(8, categories = arrayOf(), gps = GPS(), images = arrayOf(), sections = arrayOf()))) }
        val stored = database { it.placeDao().getById(7) }.single()
        // Kotlin data classes compare array properties by reference, so the arrays are nulled on
        // both copies here and checked by content on the next lines.
        assertEquals(place.copy(categories = null, images = null, sections = null), stored.copy(categories = null, images = null, sections = null))
        assertArrayEquals(place.categories, stored.categories)
        assertArrayEquals(place.images, stored.images)
        assertArrayEquals(place.sections, stored.sections)
        assertEquals(2, database { it.placeDao().getAll() }.size)
        database { it.placeDao().removeAll() }
        assertEquals(0, database { it.placeDao().getAll() }.size)
    }

    @Test
    fun categoriesAndCheckedCategoriesAreKeyedByIdAndRemovable() {
        database { it.placeCategoryDao().insert(PlaceCategory(1, "Museums", 1)) }
        database { it.placeCategoryDao().insert(PlaceCategory(1, "Museen", 1)) }
        // The second insert with id 1 replaces the first instead of failing or adding a row: only
        // the German name is left, and the count is 1.
        assertEquals(listOf(PlaceCategory(1, "Museen", 1)), database { it.placeCategoryDao().getById(1) })
        assertEquals(1, database { it.placeCategoryDao().getCount() })
        database { it.placeCategoryDao().removeAll() }
        assertEquals(0, database { it.placeCategoryDao().getCount() })

        // CheckedCategory(2) is inserted twice but must appear once, and deleting 5 removes only
        // that row, as the final list shows.
        database { it.checkedCategoryDao().insert(CheckedCategory(2)) }
        database { it.checkedCategoryDao().insert(CheckedCategory(2)) }
        database { it.checkedCategoryDao().insert(CheckedCategory(5)) }
        database { it.checkedCategoryDao().delete(CheckedCategory(5)) }
        assertEquals(listOf(CheckedCategory(2)), database { it.checkedCategoryDao().getAll() })
    }
}
