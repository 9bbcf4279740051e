/*
 * Holds a list of place categories; reading data before it is set throws.
 */
package com.evlera.samsa.android.logic.rest

import com.evlera.samsa.android.data.PlaceCategory

class PlaceCategoryResponse {
    lateinit var data: List<PlaceCategory>
}
