/*
 * Returns the current time in whole seconds since the Unix epoch, dropping the milliseconds.
 */
package com.evlera.samsa.android.utils

class TimeUtils {
    companion object {
        fun getUnixTimestamp(): Long {
            return System.currentTimeMillis() / 1000
        }
    }
}
