/*
 * Checks pure helpers without Android: database type converters must give back what they store,
 * and a place's category label must follow its own id order.
 */
package com.evlera.samsa.android

import com.evlera.samsa.android.data.GPS
import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.data.PlaceCategory
import com.evlera.samsa.android.data.PlaceImage
import com.evlera.samsa.android.data.PlaceSection
import com.evlera.samsa.android.logic.db.Converters
import com.evlera.samsa.android.utils.StringUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class RulesTest {
    private val converters = Converters()

    @Test
    fun convertersRoundTripEachStoredType() {
        // Category ids are stored as one comma-joined string; an empty array maps to an empty
        // string and back.
        assertEquals("3,5,8", converters.fromCategoriesArray(arrayOf(3, 5, 8)))
        assertArrayEquals(arrayOf(3, 5, 8), converters.toCategoriesArray("3,5,8"))
        assertEquals("", converters.fromCategoriesArray(arrayOf()))
        assertArrayEquals(arrayOf<Int>(), converters.toCategoriesArray(""))
        // Other types are checked only as round trips compared with equals, which leaves their
        // stored format open.
        assertEquals(GPS(50.1, 14.4), converters.toGPS(converters.fromGPS(GPS(50.1, 14.4))))
        val images = arrayOf(PlaceImage(1, "http://x/1.png", "one"), PlaceImage(2, "http://x/2.png", "two", true))
        assertArrayEquals(images, converters.toPlaceImages(converters.fromPlaceImages(images)))
        val sections = arrayOf(PlaceSection(1, "History", 2, "<p>text</p>", false, "http://x/i.png"))
        assertArrayEquals(sections, converters.toPlaceSections(converters.fromPlaceSections(sections)))
    }

    @Test
    fun categoryTextJoinsThePlaceCategoryNamesInItsOrder() {
        val categories = listOf(PlaceCategory(1, "Museums"), PlaceCategory(2, "Churches"), PlaceCategory(3, "Schools"))
        // Ids 3 then 1 give "Schools, Museums": the order comes from the place's ids, not from the
        // category list.
        assertEquals("Schools, Museums", StringUtils.getCategoryText(Place(categories = arrayOf(3, 1)), categories))
        assertEquals("", StringUtils.getCategoryText(Place(categories = arrayOf()), categories))
        // Ids with no matching category are dropped, so an empty category list yields an empty
        // string.
        assertEquals("", StringUtils.getCategoryText(Place(categories = arrayOf(1)), listOf()))
    }
}
