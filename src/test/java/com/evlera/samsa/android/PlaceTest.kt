/*
 * Tests how one place is shown. On the map, a marker tap opens a bottom sheet with the place and
 * swaps the marker's icon. The sheet can be closed in four ways, and each one puts the icon back.
 * From the detail screen, photos open a pager and each photo's info screen. Markers come from
 * startApp, and every activity that a click starts is launched by hand from its recorded intent.
 */
package com.evlera.samsa.android

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evlera.samsa.android.detail.PhotoDetailInfoActivity
import com.evlera.samsa.android.detail.PhotosDetailActivity
import com.evlera.samsa.android.detail.PlaceDetailActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import me.relex.circleindicator.CircleIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PlaceTest : AppTest() {

    @Test
    fun markerClickOpensSheetWithThePlace() {
        val map = startApp()
        val marker = markerOf(map, 1)
        mapOf(map).onMarkerClickListener!!.onMarkerClick(marker)
        // A tapped marker changes to the selected icon at once, before the sheet's text is filled.
        assertEquals(R.drawable.poi_selected_03, marker.icon!!.resourceId)
        waitFor("place detail") { text(map, R.id.placeDetailTitle) == "Altstädter Rathaus" }
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.bottomSheetLayout).visibility)
        assertEquals(STATE_COLLAPSED, sheet(map).state)
        assertEquals("Rathaus mit der astronomischen Uhr.", text(map, R.id.placeDetailText))
        assertEquals("Museen, Denkmäler", text(map, R.id.placeDetailCategory))
        assertEquals(2, map.findViewById<RecyclerView>(R.id.placeDetailGridPhotos).adapter!!.itemCount)

        val section = rowWith(map.findViewById(R.id.placeDetailSectionList), R.id.placeDetailSectionTitle, "Geschichte")
        val description = section.findViewById<TextView>(R.id.placeDetailPlaceDescription)
        assertEquals("Gegründet 1338.", description.text.toString().trim())
        // A section description starts at three lines; show more lifts the limit to Int.MAX_VALUE.
        assertEquals(3, description.maxLines)
        section.findViewById<Button>(R.id.placeDetailPlaceDescriptionShowMore).performClick()
        assertEquals(Int.MAX_VALUE, description.maxLines)

        map.findViewById<View>(R.id.placeDetailNavigate).performClick()
        val navigation = shadowOf(map).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, navigation.action)
        // navigateIntoGoogleMaps builds "google.navigation:q=" plus the encoded address;
        // schemeSpecificPart decodes it, so "Staroměstské náměstí 1, Praha" comes back as written.
        assertEquals("q=Staroměstské náměstí 1, Praha", navigation.data!!.schemeSpecificPart)
        assertEquals("com.google.android.apps.maps", navigation.`package`)
    }

    @Test
    fun sameMarkerMapTapCancelButtonAndBackCloseTheSheet() {
        val map = startApp()
        val marker = markerOf(map, 2)
        // Each closer runs on a freshly opened sheet: tapping the same marker again, tapping the
        // map, the cancel button shown when the sheet is expanded, and back.
        val closers = listOf<() -> Unit>(
            { mapOf(map).onMarkerClickListener!!.onMarkerClick(marker) },
            { mapOf(map).onMapClickListener!!.onMapClick(LatLng(50.0, 14.0)) },
            {
                sheet(map).state = STATE_EXPANDED
                waitFor("cancel button") { map.findViewById<View>(R.id.panelCancelButton).visibility == View.VISIBLE }
                map.findViewById<View>(R.id.panelCancelButton).performClick()
            },
            { map.onBackPressed() }
        )
        for (close in closers) {
            mapOf(map).onMarkerClickListener!!.onMarkerClick(marker)
            waitFor("sheet open") { sheet(map).state == STATE_COLLAPSED }
            close()
            waitFor("sheet closed") { sheet(map).state == STATE_HIDDEN }
            // Every way of closing must also put the marker back to its default pin.
            assertEquals(R.drawable.map_pin_default, marker.icon!!.resourceId)
        }
        // With the sheet already hidden, back finishes the map instead of closing anything.
        map.onBackPressed()
        assertTrue(map.isFinishing)
    }

    @Test
    fun photoGridOpensPagerAtTheTappedImageAndItsInfo() {
        startApp()
        val detail = launch(PlaceDetailActivity::class.java, PlaceDetailActivity.getIntent(RuntimeEnvironment.getApplication(), 1))
        val grid = detail.findViewById<RecyclerView>(R.id.placeDetailGridPhotos)
        waitFor("photo grid") { grid.childCount == 2 }
        // Tapping the second photo must open the pager at index 1, with one indicator dot per
        // photo.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val photos = launch(PhotosDetailActivity::class.java, shadowOf(detail).nextStartedActivity)
        val pager = photos.findViewById<ViewPager>(R.id.placePhotosDetailViewPager)
        waitFor("pager") { pager.adapter != null }
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        assertEquals(2, photos.findViewById<CircleIndicator>(R.id.placePhotosDetailIndicator).childCount)

        photos.findViewById<View>(R.id.placePhotoInfo).performClick()
        val info = launch(PhotoDetailInfoActivity::class.java, shadowOf(photos).nextStartedActivity)
        // The info screen shows the description of the photo that is open in the pager.
        waitFor("image description") { text(info, R.id.infoDetailDescription) == "Astronomische Uhr" }
        info.findViewById<View>(R.id.infoIconBack).performClick()
        assertTrue(info.isFinishing)
        photos.findViewById<View>(R.id.placePhotosIconBack).performClick()
        assertTrue(photos.isFinishing)
    }
}
