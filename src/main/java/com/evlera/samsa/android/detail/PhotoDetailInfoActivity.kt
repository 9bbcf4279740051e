/*
 * Shows one image of a place full screen, with its description. Callers build the launch intent
 * with getIntent, passing a place id and an image index. onCreate loads the layout, wires the back
 * button, then observes the view model's places list. Each list it delivers is searched for that
 * id to fill in the image and the text.
 */
package com.evlera.samsa.android.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.evlera.samsa.android.R
import com.evlera.samsa.android.data.Place

class PhotoDetailInfoActivity : AppCompatActivity () {

    private lateinit var photoInfoViewModel: PhotoDetailInfoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView (R.layout.activity_image_info)
        initViews ()
        createViewModel ()
    }

    private fun initViews () {
        // Set listeners
        findViewById<ImageButton>(R.id.infoIconBack).setOnClickListener {
            finish ()
        }
    }

    private fun createViewModel () {
        // The view model is scoped to this activity, so the same instance and its loaded list
        // survive configuration changes.
        photoInfoViewModel = ViewModelProviders.of(this).get(PhotoDetailInfoViewModel::class.java)
        // With this activity as lifecycle owner, setPlaceData runs only while the activity is
        // started, and again for every new list posted.
        photoInfoViewModel.places.observe(this,
            Observer<List<Place>> { places -> setPlaceData (places) }
        )
    }

    private fun setPlaceData (placesList: List<Place>) {
        var place: Place? = null
        // Without the extras, placeId is -1 and imageNumber is 0, which selects the first image.
        val placeId = intent.getIntExtra(PLACE_ID_EXTRA, -1)
        val imageNumber = intent.getIntExtra(IMAGE_NUMBER_EXTRA, 0)

        // With duplicate ids the last matching place wins, since the loop never breaks.
        for (p in placesList)
            if (p.id == placeId) place = p

        // imageNumber is a zero-based position in the place's images list, so for example 2 picks
        // the third image.
        val image = place!!.images!![imageNumber]
        Glide.with(this)
            .load(image.url)
            .centerCrop()
            .into(findViewById<ImageView>(R.id.infoDetailImage))
        val infoDetailDescription = findViewById<TextView>(R.id.infoDetailDescription)
        infoDetailDescription.text = image.description
    }

    companion object {
        private val TAG = PhotoDetailInfoActivity::class.java.simpleName
        private  const val PLACE_ID_EXTRA  = "com.evlera.samsa.android.detail.place_id"
        private  const val IMAGE_NUMBER_EXTRA = "com.evlera.samsa.android.detail.image_number"

        //--- Functions
        fun getIntent(context: Context, placeId: Int, imageNumber: Int) =
            Intent(context, PhotoDetailInfoActivity::class.java)
                .putExtra(PLACE_ID_EXTRA, placeId)
                .putExtra(IMAGE_NUMBER_EXTRA, imageNumber)
    }
}
