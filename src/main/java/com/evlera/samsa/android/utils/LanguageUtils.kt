package com.evlera.samsa.android.utils

import java.util.Locale

class LanguageUtils {
    companion object {
        /**
         * The device's current language code, e.g. "cs".
         */
        fun getLanguageCode(): String {
            return Locale.getDefault().language
        }
    }
}
