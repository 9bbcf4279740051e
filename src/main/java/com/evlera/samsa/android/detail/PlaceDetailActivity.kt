/*
 * Shows the details of the place whose id came in the intent. The activity observes the view
 * model's places and picks the matching place. It then fills the detail views through ViewUtils
 * and shows the back and action buttons. After a match, it also observes categories so that the
 * place's category text can be set. If no place matches, setPlacesData returns early and those
 * views are not made visible.
 */
package com.evlera.samsa.android.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.evlera.samsa.android.R
import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.data.PlaceCategory
import com.evlera.samsa.android.utils.StringUtils
import com.evlera.samsa.android.utils.ViewUtils

import kotlinx.android.synthetic.main.activity_place_detail.*

class PlaceDetailActivity : AppCompatActivity() {
    private var placeViewModel: PlaceDetailViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_detail)
        createViewModel()
    }

    private fun createViewModel() {
        // Guards against creating and observing the view model twice.
        if (placeViewModel != null) {
            return
        }
        placeViewModel = ViewModelProviders.of(this).get(PlaceDetailViewModel::class.java)
        placeViewModel!!.places.observe(this, Observer { placesList ->
            setPlacesData(placesList)
        })
    }

    private fun setPlacesData(placesList: List<Place>) {
        var placeDetail: Place? = null
        placesList.forEach { place ->
            val placeId = intent.getIntExtra(PLACE_ID_EXTRA, -1)
            // If several places share the id, the last one in the list wins.
            if (place.id == placeId) {
                placeDetail = place
            }
        }
        if (placeDetail == null) {
            return
        }
        // Categories are observed only once a matching place exists, because the category text
        // needs both the place and the category list.
        placeViewModel!!.categories.observe(this, Observer { categoriesList ->
            setCategoriesData(placeDetail!!, categoriesList)
        })
        iconBackFilter.visibility = View.VISIBLE

        iconBackFilter.setOnClickListener {
            finish()
        }
        ViewUtils.initPlaceDetailViews(this, layoutInflater, placeDetail!!)
        placeButtons.visibility = View.VISIBLE
    }

    private fun setCategoriesData(place: Place, categoriesList: List<PlaceCategory>) {
        // Null or empty categories leave the category text as the layout set it.
        if (place.categories != null && place.categories!!.isNotEmpty()) {
            placeDetailCategory.text = StringUtils.getCategoryText(place, categoriesList)
        }
    }

    companion object {
        private val TAG: String = PlaceDetailActivity::class.java.simpleName
        private const val PLACE_ID_EXTRA = "com.evlera.samsa.android.detail.place_id"

        /**
         * The id is read back in setPlacesData to select the place.
         */
        fun getIntent(context: Context, placeId: Int) = Intent(context, PlaceDetailActivity::class.java)
                .putExtra(PLACE_ID_EXTRA, placeId)
    }
}
