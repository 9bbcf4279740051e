/*
 * Room type converters that let the database store category-id arrays, GPS values, and image and
 * section arrays as text columns. Id arrays use a hand-built comma-separated form, and the other
 * types are stored as Gson JSON. Each pair of methods must stay inverse so rows read back as they
 * were written.
 */
package com.evlera.samsa.android.logic.db

import androidx.room.TypeConverter
import com.evlera.samsa.android.data.GPS
import com.evlera.samsa.android.data.PlaceImage
import com.evlera.samsa.android.data.PlaceSection
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Converters {

    // Category ids are stored as a comma-separated string
    @TypeConverter
    fun fromCategoriesArray(categoryIds: Array<Int>) : String {
        val collectionCategories = StringBuilder()

        categoryIds.forEach { categoryId ->
            collectionCategories.append("$categoryId,")
        }

        // Every id is followed by a comma, so the last one is trimmed: [3, 7] becomes "3,7," and
        // then "3,7". An empty array leaves the builder empty and returns "".
        if (collectionCategories.isNotEmpty()) {
            collectionCategories.deleteCharAt(collectionCategories.lastIndex)
        }

        return collectionCategories.toString()
    }

    @TypeConverter
    fun toCategoriesArray(categoriesFromDb: String) : Array<Int> {
        // Splitting "" would yield one empty piece that parseInt rejects, so "" maps straight back
        // to an empty array.
        if (categoriesFromDb.isEmpty()) {
            return emptyArray()
        }

        val collectionCategories : MutableList<Int> = mutableListOf()

        val stringCategories = categoriesFromDb.split(",")

        // Each piece must be a plain integer; a space or stray text throws NumberFormatException
        // and fails the read.
        stringCategories.forEach { categoryId ->
            collectionCategories.add(Integer.parseInt(categoryId))
        }

        return collectionCategories.toTypedArray()
    }

    @TypeConverter
    fun fromGPS(value: GPS): String {
        // The TypeToken passes the full declared type to Gson, and a new Gson is built on every
        // call.
        val type = object : TypeToken<GPS>() {}.type
        return Gson().toJson(value, type)
    }

    @TypeConverter
    fun toGPS(value: String): GPS {
        val type = object : TypeToken<GPS>() {}.type
        return Gson().fromJson(value, type)
    }

    @TypeConverter
    fun fromPlaceImages(value: Array<PlaceImage>): String {
        val type = object : TypeToken<Array<PlaceImage>>() {}.type
        return Gson().toJson(value, type)
    }

    @TypeConverter
    fun toPlaceImages(value: String): Array<PlaceImage> {
        val type = object : TypeToken<Array<PlaceImage>>() {}.type
        return Gson().fromJson(value, type)
    }

    @TypeConverter
    fun fromPlaceSections(value: Array<PlaceSection>): String {
        val type = object : TypeToken<Array<PlaceSection>>() {}.type
        return Gson().toJson(value, type)
    }

    @TypeConverter
    fun toPlaceSections(value: String): Array<PlaceSection> {
        val type = object : TypeToken<Array<PlaceSection>>() {}.type
        return Gson().fromJson(value, type)
    }
}
