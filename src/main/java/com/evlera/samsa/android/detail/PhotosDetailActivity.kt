/*
 * Shows the photos of one place in a swipeable pager, opened at a chosen photo, with a back button
 * and an info button. onCreate creates the view model before wiring the buttons. The view model's
 * places list drives updateAdapter. Only the first list it receives builds the pager, from the
 * images of the place whose id came in the intent. The info button then hands currentPlaceId and
 * the current pager page to PhotoDetailInfoActivity.
 */
package com.evlera.samsa.android.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.evlera.samsa.android.R
import com.evlera.samsa.android.data.Place

import kotlinx.android.synthetic.main.activity_photos_detail.*

class PhotosDetailActivity : AppCompatActivity() {

    private var viewPagerAdapter: ImagesPagerAdapter? = null
    private var photosDetailViewModel: PhotosDetailViewModel? = null
    // Stays -1 until updateAdapter finds a place with the requested id, and the info button passes
    // it on either way.
    var currentPlaceId: Int = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photos_detail)
        createViewModel()
        initViews()

    }

    private fun createViewModel() {
        photosDetailViewModel = ViewModelProviders.of(this).get(PhotosDetailViewModel::class.java)
        photosDetailViewModel!!.places.observe(this, Observer { placesList ->
            updateAdapter(placesList)
        })
    }

    private fun initViews() {
        placePhotosIconBack.setOnClickListener { finish() }
        placePhotoInfo.setOnClickListener {
            // currentItem is an index into the place's image list, not an image id.
            startActivity(PhotoDetailInfoActivity.getIntent(this, currentPlaceId, placePhotosDetailViewPager.currentItem))
        }
    }

    private fun updateAdapter(placesList: List<Place>) {
        // Later emissions of places are ignored once the adapter exists, so the pager keeps the
        // images from the first list.
        if (viewPagerAdapter == null) {
            // -1 matches no place, so a missing extra leaves the pager empty and currentPlaceId at
            // -1.
            val placeId = intent.getIntExtra(PLACE_ID_EXTRA, -1)
            // If imageId is -1 or matches no image, position stays 0 and the pager opens on the
            // first photo.
            val imageId = intent.getIntExtra(IMAGE_ID_EXTRA, -1)
            var position = 0
            val images = mutableListOf<String>()
            // Every place whose id matches appends its images.
            placesList.forEach { place ->
                if (placeId == place.id) {
                    currentPlaceId = placeId
                    // A matching place with null images, or an image with a null url, throws here.
                    place.images!!.forEachIndexed { index, image ->
                        val url = image.url
                        images.add(url!!)
                        // For example, if the requested image is the third in the list, position
                        // becomes 2.
                        if (image.id == imageId) {
                            position = index
                        }
                    }
                }
            }
            // The array of nulls fixes getCount at the number of images; instantiateItem fills its
            // slots.
            viewPagerAdapter = ImagesPagerAdapter(supportFragmentManager, arrayOfNulls(images.size))
            // Images must be set before the adapter is attached, because instantiateItem reads
            // images[position].
            viewPagerAdapter!!.setData(images)
            placePhotosDetailViewPager.adapter = viewPagerAdapter
            placePhotosDetailIndicator.setViewPager(placePhotosDetailViewPager)
            viewPagerAdapter!!.registerDataSetObserver(placePhotosDetailIndicator.dataSetObserver)
            // Set last, after the adapter is attached, so the pager has pages to select from.
            placePhotosDetailViewPager.currentItem = position
        }
    }

    inner class ImagesPagerAdapter(fm: FragmentManager, private val fragments: Array<ViewPagerImageFragment?>) : FragmentStatePagerAdapter(fm) {

        var images = mutableListOf<String>()

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Returns a blank fragment because the state adapter may instead restore a saved fragment;
         * both paths receive their data in instantiateItem.
         */
        override fun getItem(position: Int): Fragment {
            return ViewPagerImageFragment()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // super returns either a new fragment from getItem or a restored one, and both get
            // position and url pushed on below.
            val fragment = super.instantiateItem(container, position) as ViewPagerImageFragment
            fragments[position] = fragment
            fragments[position]!!.position = position
            fragments[position]!!.setData(images[position])
            return fragments[position]!!
        }

        /**
         * Replaces the url list without notifying the pager, and the page count still comes from
         * the fragments array.
         */
        fun setData(imageURLs: List<String>) {
            images.clear()
            images.addAll(imageURLs)
        }
    }


    companion object {
        private val TAG: String = PhotosDetailActivity::class.java.simpleName
        private const val PLACE_ID_EXTRA = "com.evlera.samsa.android.detail.place_id"
        private const val IMAGE_ID_EXTRA = "com.evlera.samsa.android.detail.image_id"

        fun getIntent(context: Context, placeId: Int, imageId: Int) = Intent(context, PhotosDetailActivity::class.java)
                .putExtra(PLACE_ID_EXTRA, placeId)
                .putExtra(IMAGE_ID_EXTRA, imageId)
    }
}
