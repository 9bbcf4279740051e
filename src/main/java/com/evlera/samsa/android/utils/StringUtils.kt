/*
 * Joins the names of a place's categories into one comma-separated string, looking each category
 * id up in the given category list.
 */
package com.evlera.samsa.android.utils

import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.data.PlaceCategory

import java.util.HashMap

class StringUtils {
    companion object {
        fun getCategoryText(place: Place, categories: List<PlaceCategory>?): String {
            if (categories!!.isEmpty()) {
                return ""
            }
            // Later duplicate ids overwrite earlier ones. An id with no match throws at the !!.
            // Example: ids [2, 5] mapping to "Food" and "Bar" yield "Food, Bar".
            val map: MutableMap<Int?, PlaceCategory?> = HashMap<Int?, PlaceCategory?>()
            for (category in categories) {
                map[category.id] = category
            }
            val builder = StringBuilder()
            for (categoryId in place.categories!!) {
                builder.append(map[categoryId]!!.name).append(", ")
            }
            // Drop the trailing separator
            if (builder.length >= 2) {
                builder.setLength(builder.length - 2)
            }
            return builder.toString()
        }
    }
}
