/*
 * Runs the app under Robolectric: the splash screen must register Crashlytics with Fabric, start
 * the map screen and finish, and the map screen must fill the database and place markers.
 */
package com.evlera.samsa.android

import android.content.Intent
import com.crashlytics.android.Crashlytics
import com.evlera.samsa.android.map.MapActivity
import io.fabric.sdk.android.Fabric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun splashSetsUpCrashReportingOpensMapAndFinishes() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(Fabric.kits.any { it is Crashlytics })
        assertEquals(MapActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mapSyncsPlacesAndCategoriesAndPlacesOneMarkerPerVisiblePlace() {
        val map = startApp()
        waitFor("categories") { database { it.placeCategoryDao().getCount() } == 5 }
        assertEquals(5, database { it.placeDao().getAll() }.size)
        assertEquals("Altstädter Rathaus", database { it.placeDao().getById(1) }[0].name)
        // Five places are stored, yet only tags 1 to 4 are expected, so one stored place must get
        // no marker.
        assertEquals(setOf(1, 2, 3, 4), mapOf(map).markers.map { it.tag }.toSet())
    }
}
