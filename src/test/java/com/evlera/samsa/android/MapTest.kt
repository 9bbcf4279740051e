/*
 * Tests the map screen against the API server: fetched data, language, offline start, location and
 * deep links. The device language picks the language asked for, Slovak for sk and German for any
 * language other than Czech or Slovak. A change of language wipes the stored data before fetching
 * again. Locale is set per block and restored, and every started activity is launched by hand from
 * its recorded intent.
 */
package com.evlera.samsa.android

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import com.evlera.samsa.android.data.GPS
import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.detail.PlaceDetailActivity
import com.evlera.samsa.android.map.MapActivity
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale

class MapTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Locale.getDefault is shared by the whole JVM, so it is restored in finally even when the
     * block fails, or later tests would run in that language.
     */
    private fun inLanguage(language: String, run: () -> Unit) {
        val before = Locale.getDefault()
        Locale.setDefault(Locale(language))
        try {
            run()
        } finally {
            Locale.setDefault(before)
        }
    }

    /**
     * Null when the place is not stored, which the wipe checks rely on.
     */
    private fun placeName(id: Int) = database { it.placeDao().getById(id) }.firstOrNull()?.name

    @Test
    fun languageChangeWipesStoredDataAndFetchesItInTheNewLanguage() {
        startApp()
        assertEquals("Altstädter Rathaus", placeName(1))
        // Place 99 is stored only locally, so its absence after the language change shows that the
        // old data was wiped, not only overwritten.
        database { it.placeDao().insert(Place(id = 99, categories = arrayOf(), gps = GPS(), images = arrayOf(), sections = arrayOf())) }
        inLanguage("cs") {
            startMap(Intent(app, MapActivity::class.java))
            waitFor("czech names") { placeName(1) == "Staroměstská radnice" }
            assertEquals(null, placeName(99))
        }
    }

    @Test
    fun slovakIsAskedForInSlovakAndAnyOtherLanguageInGerman() {
        inLanguage("sk") { startApp() }
        assertEquals("Staromestská radnica", placeName(1))
        // French is not a language the app asks for, so the names come back in German.
        inLanguage("fr") { startMap(Intent(app, MapActivity::class.java)) }
        waitFor("german names") { placeName(1) == "Altstädter Rathaus" }
    }

    @Test
    fun offlineMapShowsToast() {
        server.stop()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        startMap(Intent(app, MapActivity::class.java), offline = true)
        // An offline start shows the offline message as a toast.
        assertEquals(app.getString(R.string.map_offline_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun myLocationAsksPermissionThenFollowsFirstFixAndLastKnownLocation() {
        val map = startApp()
        // The map asks for fine location as soon as it starts; the grant is then made in the
        // shadow application and delivered by hand.
        assertEquals(listOf(ACCESS_FINE_LOCATION), shadowOf(map).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        map.onRequestPermissionsResult(200, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_GRANTED))
        assertTrue(mapOf(map).isMyLocationEnabled)

        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(location(50.1, 14.5))
        // The first location fix moves the camera to it, which can take looper turns, hence the
        // wait.
        waitFor("camera on the first fix") { mapOf(map).cameraPosition.target == LatLng(50.1, 14.5) }

        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(50.2, 14.6))
        map.findViewById<View>(R.id.mapLocationFab).performClick()
        // The location FAB uses the last known network location at once, without waiting.
        assertEquals(LatLng(50.2, 14.6), mapOf(map).cameraPosition.target)
    }

    @Test
    fun leavingTheMapBeforeItIsReadyStopsCleanly() {
        // Stops the activity without ever making it visible, so the map is never ready; the test
        // passes only if nothing throws.
        Robolectric.buildActivity(MapActivity::class.java, Intent(app, MapActivity::class.java)).create().start().resume().pause().stop()
    }

    private fun location(lat: Double, lng: Double) = Location(LocationManager.NETWORK_PROVIDER).apply {
        latitude = lat
        longitude = lng
        time = System.currentTimeMillis()
    }

    /**
     * Sends a view link carrying the place id to MapActivity, then picks the place detail intent
     * out of everything the map started.
     */
    private fun followLink(placeId: Int): PlaceDetailActivity {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/places/$placeId")).setClass(app, MapActivity::class.java)
        val map = startMap(link)
        // the map asked for the location permission after it: the last started intent is that request
        val detailIntent = generateSequence { shadowOf(map).nextStartedActivity }
            .first { it.component?.className == PlaceDetailActivity::class.java.name }
        return launch(PlaceDetailActivity::class.java, detailIntent)
    }

    @Test
    fun deepLinkOpensPlaceDetailForTheLinkedId() {
        val detail = followLink(3)
        waitFor("detail of place 3") { text(detail, R.id.placeDetailTitle) == "Karolinum" }
    }

    @Test
    fun deepLinkToAnUnknownIdShowsNoPlace() {
        val detail = followLink(42)
        // Sleeps, then runs the main looper once through waitFor, so that queued reads have
        // finished before the empty detail is checked.
        Thread.sleep(300)
        waitFor("places read") { true }
        // No place has id 42, so the title stays empty and the back icon is hidden.
        assertEquals("", text(detail, R.id.placeDetailTitle))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.iconBackFilter).visibility)
    }
}
