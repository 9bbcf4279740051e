/*
 * Fragment for the about section. It inflates its layout and wires click handlers: the drawer icon
 * opens MapActivity's drawer, three rows start AboutAppActivity, GermanDepartment and
 * GermanClubsActivity, and the Facebook row passes its address to openWebPage. The drawer icon is
 * also passed with the context to SetStatusBarMargin.
 */
package com.evlera.samsa.android.about

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.evlera.samsa.android.R
import com.evlera.samsa.android.logic.util.SetStatusBarMargin
import com.evlera.samsa.android.map.MapActivity
import com.evlera.samsa.android.utils.openWebPage

class AboutFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_about, container, false)

        initViews(view)

        return view
    }

    private fun initViews(view: View) {
        view.findViewById<ImageButton>(R.id.aboutDrawerIcon).apply {
            // The cast requires the host activity to be a MapActivity; with any other host, this
            // click throws.
            setOnClickListener {
                (activity as MapActivity).openDrawer()
            }
            SetStatusBarMargin(this, view.context)
        }

        view.findViewById<TextView>(R.id.aboutApp).setOnClickListener {
            startActivity(Intent(context, AboutAppActivity::class.java))
        }

        view.findViewById<TextView>(R.id.aboutGermanDepartment).setOnClickListener {
            startActivity(Intent(context, GermanDepartment::class.java))
        }

        view.findViewById<TextView>(R.id.aboutGermanClubs).setOnClickListener {
            startActivity(Intent(context, GermanClubsActivity::class.java))
        }

        view.findViewById<TextView>(R.id.aboutFacebook).setOnClickListener {
            // A fragment's context is nullable, so this click does nothing while the fragment is
            // not attached to an activity.
            context?.let { context ->
                openWebPage(context, FACEBOOK_PAGE)
            }
        }
    }

    companion object {
        private const val FACEBOOK_PAGE = "https://www.facebook.com/exampleapp/"
    }
}
