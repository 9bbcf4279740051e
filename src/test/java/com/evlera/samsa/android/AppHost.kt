package com.evlera.samsa.android

import org.junit.Test
import java.util.Locale

/**
 * The README's start of the app, not a test (surefire leaves it out unless asked for by -Dtest=AppHost):
 * Robolectric, the Android host here, starts SplashActivity against the stand-in API server on a free
 * loopback port, and this prints what the map screen then holds. -Dlang=cs|sk|de sets the device language.
 */
class AppHost : AppTest() {

    @Test
    fun start() {
        Locale.setDefault(Locale(System.getProperty("lang", "de")))
        val map = startApp()
        val places = database { it.placeDao().getAll() }
        println("Places stored: " + places.joinToString { it.name + if (it.visible) "" else " (not visible)" })
        println("Markers placed: " + mapOf(map).markers.joinToString { marker ->
            "${places.first { it.id == marker.tag }.name} (${marker.position.latitude}, ${marker.position.longitude})"
        })
    }
}
