/*
 * Screen for app information. It inflates its layout, makes the back icon act like the system Back
 * key, and sends the personal-data protection address to openWebPage when that row is tapped. It
 * also fills the version label by formatting R.string.about_version with a version name and a
 * build number.
 */
package com.evlera.samsa.android.about

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.evlera.samsa.android.R
import com.evlera.samsa.android.utils.openWebPage

class AboutAppActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_app)

        initViews()
    }

    private fun initViews() {
        setBackButton()

        findViewById<TextView>(R.id.aboutPersonalProtect).setOnClickListener {
            openWebPage(this, GDPR_WEB)
        }

        val aboutVersion = findViewById<TextView>(R.id.aboutVersion)
        // Both format arguments are literals here, so the label stays the same no matter which
        // version of the package is installed.
        aboutVersion.text = getString(R.string.about_version, "1.1prod", 22080801)
    }

    private fun setBackButton() {
        findViewById<ImageButton>(R.id.aboutIconBack).setOnClickListener {
            onBackPressed()
        }
    }

    companion object {
        const val GDPR_WEB = "http://assembly.example/cs/impressum"

        private val TAG = AboutAppActivity::class.java.simpleName
    }

}
