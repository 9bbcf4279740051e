/*
 * Holds a list of places; reading data before it is set throws.
 */
package com.evlera.samsa.android.logic.rest

import com.evlera.samsa.android.data.Place

class PlaceResponse {
    lateinit var data: List<Place>
}
