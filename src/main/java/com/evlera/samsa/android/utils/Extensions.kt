package com.evlera.samsa.android.utils

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri

/**
 * Opens the page in the device's browser.
 */
fun openWebPage(context: Context, url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/**
 * Starts turn-by-turn navigation to the address in Google Maps.
 */
fun navigateIntoGoogleMaps(context: Context, address: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(address)))
    intent.setPackage("com.google.android.apps.maps")
    context.startActivity(intent)
}

/**
 * Converts dp to pixels by the display density; called as 110.toPx() and as toPx(32).
 */
val toPx: Int.() -> Int = { (this * Resources.getSystem().displayMetrics.density).toInt() }
