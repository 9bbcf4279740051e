// Stand-in for the Google Maps SDK (a map renderer that needs Google Play services on a device).
// It draws nothing: markers, camera, listeners and settings are kept in memory.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap {
    val uiSettings = UiSettings()
    val markers = mutableListOf<Marker>()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f)
        private set
    var isMyLocationEnabled = false
    var onMarkerClickListener: OnMarkerClickListener? = null
        private set
    var onMapClickListener: OnMapClickListener? = null
        private set

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnMapClickListener {
        fun onMapClick(position: LatLng)
    }

    fun addMarker(options: MarkerOptions): Marker? {
        val marker = Marker(options.position!!)
        markers.add(marker)
        return marker
    }

    fun clear() {
        markers.clear()
    }

    fun animateCamera(update: CameraUpdate) {
        cameraPosition = update.apply(cameraPosition)
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        onMarkerClickListener = listener
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        onMapClickListener = listener
    }
}

class UiSettings {
    var isMyLocationButtonEnabled = true
    var isCompassEnabled = true
}

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

/**
 * A camera move: the new position, given the current one.
 */
class CameraUpdate internal constructor(internal val apply: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    fun newCameraPosition(position: CameraPosition) = CameraUpdate { position }

    fun newLatLngZoom(target: LatLng, zoom: Float) = CameraUpdate { CameraPosition(target, zoom) }
}
