/*
 * Keeps three values in one private SharedPreferences file: the place sync time, the category sync
 * time and the previous language. Each write uses apply, which updates the in-memory copy at once
 * and saves to disk in the background, so a read right after a write already sees the new value.
 * Callers reach one shared instance through getSharedPref.
 */
package com.evlera.samsa.android.utils

import android.content.Context

class SharedPrefUtil {
    fun writePlaceSyncTime(context: Context, syncTime: Long) {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit();
        editor.putLong(SP_SYNC_TIME_PLACES, syncTime);
        editor.apply();
    }

    fun readPlaceSyncTime(context: Context): Long {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // Returns 0 when no place sync time has been stored yet; readCategorySyncTime behaves the
        // same for its key.
        return sp.getLong(SP_SYNC_TIME_PLACES, 0L)
    }

    fun writeCategorySyncTime(context: Context, syncTime: Long) {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit();
        editor.putLong(SP_SYNC_TIME_CATEGORIES, syncTime);
        editor.apply();
    }

    fun readCategorySyncTime(context: Context): Long {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        return sp.getLong(SP_SYNC_TIME_CATEGORIES, 0L)
    }

    fun writePreviousLang(context: Context, lang: String) {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit();
        editor.putString(SP_SYNC_PREVIOUS_LANG, lang);
        editor.apply();
    }

    fun readPreviousLang(context: Context): String {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // When the key is missing, the non-null default is returned, so the !! does not throw on a
        // first run.
        return sp.getString(SP_SYNC_PREVIOUS_LANG, "")!!
    }

    companion object {
        const val SP_NAME = "SamsaSharedPref"
        const val SP_SYNC_TIME_PLACES = "com.evlera.samsa.android.utils.sync_time"
        const val SP_SYNC_TIME_CATEGORIES = "com.evlera.samsa.android.utils.sync_time_categories"
        const val SP_SYNC_PREVIOUS_LANG = "com.evlera.samsa.android.utils.previous_lang"
        private var sharePref: SharedPrefUtil? = null

        /**
         * Creates the instance on the first call and returns that same instance on every later
         * call.
         */
        fun getSharedPref(): SharedPrefUtil {
            if (sharePref == null) {
                sharePref = SharedPrefUtil()
            }
            return sharePref as SharedPrefUtil
        }
    }
}
