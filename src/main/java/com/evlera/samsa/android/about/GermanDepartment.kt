/*
 * Department information screen that inflates its layout. The only behaviour it wires up is the
 * back icon, which calls onBackPressed so it behaves like the system Back key.
 */
package com.evlera.samsa.android.about

import android.os.Bundle
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import com.evlera.samsa.android.R

class GermanDepartment : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_german_department)

        initViews()
    }

    private fun initViews() {
        setBackButton()
    }

    private fun setBackButton() {
        // The layout must contain an ImageButton with id aboutIconBack, or this setup fails while
        // the screen is being created.
        findViewById<ImageButton>(R.id.aboutIconBack).setOnClickListener {
            onBackPressed()
        }
    }

    companion object {
        private val TAG = GermanDepartment::class.java.simpleName
    }
}
