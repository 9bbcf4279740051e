/*
 * Drives the map screen's navigation drawer and the screens it leads to. The drawer swaps a
 * fragment into map_activity_content (places list, about page) or removes it to show the map, and
 * the tests read which fragment is there. The places list is checked with and without a stored
 * filter, and offline with no data. The offline test also counts the observers its LiveData
 * sources hold. Started activities are only recorded by Robolectric, so each one is launched by
 * hand from its recorded intent.
 */
package com.evlera.samsa.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.evlera.samsa.android.about.AboutAppActivity
import com.evlera.samsa.android.about.AboutFragment
import com.evlera.samsa.android.about.GermanClubsActivity
import com.evlera.samsa.android.about.GermanDepartment
import com.evlera.samsa.android.data.CheckedCategory
import com.evlera.samsa.android.data.GPS
import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.detail.PlaceDetailActivity
import com.evlera.samsa.android.filter.FilterActivity
import com.evlera.samsa.android.map.MapActivity
import com.evlera.samsa.android.map.MapViewModel
import com.evlera.samsa.android.places.PlacesFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class DrawerTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Null means no fragment covers the map, which is what the map item in the drawer leaves
     * behind.
     */
    private fun content(map: MapActivity) = map.supportFragmentManager.findFragmentById(R.id.map_activity_content)

    @Test
    fun drawerSwapsContentAndOpeningItClosesTheSheet() {
        val map = startApp()
        val marker = markerOf(map, 1)
        // Calls the registered marker listener directly to stand for a tap, then opening the
        // drawer must hide the sheet and put the marker back to its default pin.
        mapOf(map).onMarkerClickListener!!.onMarkerClick(marker)
        waitFor("sheet open") { sheet(map).state == STATE_COLLAPSED }
        map.findViewById<View>(R.id.drawerIcon).performClick()
        waitFor("sheet closed") { sheet(map).state == STATE_HIDDEN }
        assertEquals(R.drawable.map_pin_default, marker.icon!!.resourceId)

        selectInDrawer(map, R.id.menu_drawer_places)
        assertTrue(content(map) is PlacesFragment)
        selectInDrawer(map, R.id.menu_drawer_about)
        assertTrue(content(map) is AboutFragment)
        selectInDrawer(map, R.id.menu_drawer_places_map)
        // Choosing the map item removes the content fragment rather than adding another one.
        assertNull(content(map))
        selectInDrawer(map, R.id.menu_drawer_places)
        // Back from the places list returns to the map instead of finishing the activity.
        map.onBackPressed()
        waitFor("back on the map") { content(map) == null }
        assertFalse(map.isFinishing)
    }

    @Test
    fun placesListShowsVisiblePlacesAndARowOpensThePlaceDetail() {
        val map = startApp()
        selectInDrawer(map, R.id.menu_drawer_places)
        val list = map.findViewById<RecyclerView>(R.id.placesRecycleView)
        val row = rowWith(list, R.id.placeItemTitle, "Karolinum")
        // The category line is waited for on its own, since the row can be found before that text
        // is filled.
        waitFor("category text") { row.findViewById<TextView>(R.id.placeItemCategory).text == "Museen, Schulen, Denkmäler" }
        // With no checked categories the list holds every place, four here, and the filter badge
        // stays hidden.
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals(View.GONE, map.findViewById<View>(R.id.placesFilterFabBadge).visibility)

        row.performClick()
        val detail = launch(PlaceDetailActivity::class.java, shadowOf(map).nextStartedActivity)
        waitFor("place detail") { text(detail, R.id.placeDetailTitle) == "Karolinum" }
        waitFor("categories") { text(detail, R.id.placeDetailCategory) == "Museen, Schulen, Denkmäler" }
        detail.findViewById<View>(R.id.iconBackFilter).performClick()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun placesListIsFilteredWithBadgeAndAnEmptyResultOffersTheFilter() {
        val map = startApp()
        selectInDrawer(map, R.id.menu_drawer_places)
        val list = map.findViewById<RecyclerView>(R.id.placesRecycleView)
        // The category is checked straight in the database, and the filter screen's OK result is
        // handed to the fragment so it reloads: two places hold category 3.
        database { it.checkedCategoryDao().insert(CheckedCategory(3)) }
        content(map)!!.onActivityResult(FilterActivity.FILTER_CHANGED_REQUEST_CODE, Activity.RESULT_OK, null)
        waitFor("filtered rows") { list.adapter!!.itemCount == 2 }
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.placesFilterFabBadge).visibility)

        // Checking 2 as well leaves no place holding both, so the empty-filter placeholder shows
        // and its button opens the filter screen.
        database { it.checkedCategoryDao().insert(CheckedCategory(2)) }
        content(map)!!.onActivityResult(FilterActivity.FILTER_CHANGED_REQUEST_CODE, Activity.RESULT_OK, null)
        waitFor("empty filter placeholder") { map.findViewById<View>(R.id.placesPlaceholder).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.filter_empty_categories), text(map, R.id.placesPlaceholderMainText))
        map.findViewById<View>(R.id.placesButton).performClick()
        assertEquals(FilterActivity::class.java.name, shadowOf(map).nextStartedActivity.component!!.className)
    }

    @Test
    fun placesListOfflineWithNoDataShowsPlaceholder() {
        // With the server stopped and no active network, NetworkUtils.isOnline is false; offline =
        // true keeps startMap from waiting for data that never comes.
        server.stop()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val map = startMap(Intent(app, MapActivity::class.java), offline = true)
        selectInDrawer(map, R.id.menu_drawer_places)
        waitFor("offline placeholder") { map.findViewById<View>(R.id.placesPlaceholder).visibility == View.VISIBLE }

        // a stored place registers no second observer
        val model = ViewModelProviders.of(map).get(MapViewModel::class.java)
        database { it.placeDao().insert(Place(id = 90, categories = arrayOf(), gps = GPS(), images = arrayOf(), sections = arrayOf())) }
        // Waits until the inserted place reaches the view model's places LiveData through its
        // observers.
        waitFor("place stored") { model.places.value!!.size == 1 }
        assertEquals(listOf(2, 2, 2, 1), listOf(model.places, model.categories, model.checkedCategories, model.categoryCount).map { observers(it) })
    }

    /**
     * Reads LiveData's private observer map by reflection and counts its entries.
     */
    private fun observers(data: LiveData<*>) =
        LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(data).let { (it as Iterable<*>).count() }

    @Test
    fun aboutEntriesOpenTheirScreens() {
        val map = startApp()
        selectInDrawer(map, R.id.menu_drawer_about)
        map.findViewById<View>(R.id.aboutApp).performClick()
        val about = launch(AboutAppActivity::class.java, shadowOf(map).nextStartedActivity)
        // The about screen shows the version name and version code together in one line.
        assertEquals("Version 1.1prod (22080801)", text(about, R.id.aboutVersion))
        about.findViewById<View>(R.id.aboutPersonalProtect).performClick()
        // The personal-data entry opens the GDPR_WEB address as the data of a new activity.
        assertEquals(Uri.parse(AboutAppActivity.GDPR_WEB), shadowOf(about).nextStartedActivity.data)
        about.findViewById<View>(R.id.aboutIconBack).performClick()
        assertTrue(about.isFinishing)

        map.findViewById<View>(R.id.aboutGermanDepartment).performClick()
        val department = launch(GermanDepartment::class.java, shadowOf(map).nextStartedActivity)
        department.findViewById<View>(R.id.aboutIconBack).performClick()
        assertTrue(department.isFinishing)
        map.findViewById<View>(R.id.aboutGermanClubs).performClick()
        val clubs = launch(GermanClubsActivity::class.java, shadowOf(map).nextStartedActivity)
        clubs.findViewById<View>(R.id.aboutIconBack).performClick()
        assertTrue(clubs.isFinishing)

        // The Facebook entry starts a view intent for the Facebook host rather than an activity of
        // this app.
        map.findViewById<View>(R.id.aboutFacebook).performClick()
        val facebook = shadowOf(map).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, facebook.action)
        assertEquals("www.facebook.com", facebook.data!!.host)
    }
}
