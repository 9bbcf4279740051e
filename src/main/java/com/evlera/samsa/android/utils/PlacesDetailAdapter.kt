/*
 * Shows a place's images as thumbnails in a RecyclerView, loading each with Glide and
 * centre-cropping it. Tapping a thumbnail opens the photo detail screen with both the place id and
 * that image's id. The caller supplies the cell edge length.
 */
package com.evlera.samsa.android.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evlera.samsa.android.R
import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.data.PlaceImage
import com.evlera.samsa.android.detail.PhotosDetailActivity

class PlacesDetailAdapter(
    private val context: Context,
    private val place: Place,
    private val imageWidth: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read once when the adapter is built. place.images must be non-null, since getItemCount and
     * onBindViewHolder dereference it with !!.
     */
    private val placeImages: Array<PlaceImage>? = place.images

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return PlacesViewHolder(
            inflater.inflate(
                R.layout.row_place_detail,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val placeImage = placeImages!![position]
        val holder = viewHolder as PlacesViewHolder
        // Both width and height take imageWidth, so each cell is square and centerCrop fills it
        // without distortion.
        holder.placeDetailImage.layoutParams.width = imageWidth
        holder.placeDetailImage.layoutParams.height = imageWidth
        Glide.with(context)
            .load(placeImage.url)
            .centerCrop()
            .into(holder.placeDetailImage)
        // The listener is set on every bind, so a recycled view always opens the image now bound
        // to it, not an earlier one.
        holder.placeDetailImage.setOnClickListener { context.startActivity(PhotosDetailActivity.getIntent(context, place.id, placeImage.id)) }
    }

    override fun getItemCount(): Int {
        return placeImages!!.size
    }

    private inner class PlacesViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val placeDetailImage: ImageView = itemView.findViewById(R.id.rowPlaceDetailImage)
    }
}
