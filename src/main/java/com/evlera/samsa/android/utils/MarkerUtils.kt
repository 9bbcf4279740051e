/*
 * Adds one map marker per place, tagged with the place id so a tapped marker can be matched back
 * to its place, and swaps its icon between a default pin and a selected pin.
 */
package com.evlera.samsa.android.utils

import com.evlera.samsa.android.R
import com.evlera.samsa.android.data.Place
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class MarkerUtils {
    companion object {
        fun changeMarkerToDefaultState(marker: Marker) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_default))
        }

        fun changeMarkerToClickedState(marker: Marker) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.poi_selected_03))
        }

        /**
         * Throws if place.gps is null or if map.addMarker returns null; each new marker starts
         * with the default icon.
         */
        fun addMarkerIntoMap(map: GoogleMap, place: Place): Marker {
            val markerOptions = MarkerOptions()
            markerOptions.position(
                LatLng(
                    place.gps!!.lat,
                    place.gps!!.lng
                )
            )
            val marker = map.addMarker(markerOptions)!!
            changeMarkerToDefaultState(marker)
            marker.tag = place.id
            return marker
        }
    }
}
