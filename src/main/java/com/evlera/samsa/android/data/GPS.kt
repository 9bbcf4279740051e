/*
 * Latitude and longitude pair; both values default to 0.0.
 */
package com.evlera.samsa.android.data

data class GPS(
    var lat: Double = 0.0,
    var lng: Double = 0.0
)
