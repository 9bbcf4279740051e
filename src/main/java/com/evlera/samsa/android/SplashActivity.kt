/*
 * Startup screen that registers Crashlytics with Fabric, opens MapActivity and closes itself.
 */
package com.evlera.samsa.android

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.crashlytics.android.Crashlytics
import com.evlera.samsa.android.map.MapActivity

import io.fabric.sdk.android.Fabric

/**
 * Sets up crash reporting and starts [MapActivity].
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        startActivity(Intent(this, MapActivity::class.java))
        // Finishing removes the splash from the back stack, so pressing Back on the map does not
        // return here.
        finish()
    }
}
