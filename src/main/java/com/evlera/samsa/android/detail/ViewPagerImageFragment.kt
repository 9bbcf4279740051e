/*
 * Shows one image from a URL in a zoomable PhotoView, loaded by Glide when the view is created.
 * setData must be called before onCreateView, because the image is read only at that moment.
 * retainInstance keeps the same instance through configuration changes, so the URL survives
 * without going into the saved bundle.
 */
package com.evlera.samsa.android.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.evlera.samsa.android.R
import com.github.chrisbanes.photoview.PhotoView

class ViewPagerImageFragment : Fragment() {

    private var imageURL: String? = null
    var position = 0

    init {
        retainInstance = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only position goes into the bundle under BUNDLE_TAG. The URL is kept through the
        // retained instance instead.
        outState.putInt(BUNDLE_TAG, position)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.row_photos_detail, container, false)
        val imageView: PhotoView = view.findViewById(R.id.row_photos_detail_image)
        Glide.with(this).load(imageURL).into(imageView)
        return view
    }

    fun setData(image: String) {
        imageURL = image
    }

    companion object {
        const val BUNDLE_TAG = "com.evlera.samsa.android.detail.image_fragment"
    }
}
