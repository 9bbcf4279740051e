// Stand-in for the Google Maps SDK's model classes: plain values kept in memory.
package com.google.android.gms.maps.model

import androidx.annotation.DrawableRes

/**
 * This stub keeps coordinates as given, whereas the Maps SDK's LatLng clamps latitude to ±90 and
 * wraps longitude.
 */
data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float) {
    class Builder {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 0f

        fun target(target: LatLng) = apply { this.target = target }

        fun zoom(zoom: Float) = apply { this.zoom = zoom }

        fun build() = CameraPosition(target, zoom)
    }
}

class MarkerOptions {
    var position: LatLng? = null
        private set

    fun position(position: LatLng) = apply { this.position = position }
}

/**
 * An icon, known by its drawable resource.
 */
data class BitmapDescriptor(@DrawableRes val resourceId: Int)

object BitmapDescriptorFactory {
    fun fromResource(@DrawableRes resourceId: Int) = BitmapDescriptor(resourceId)
}

class Marker(val position: LatLng) {
    var icon: BitmapDescriptor? = null
        private set
    var tag: Any? = null

    fun setIcon(icon: BitmapDescriptor) {
        this.icon = icon
    }
}
