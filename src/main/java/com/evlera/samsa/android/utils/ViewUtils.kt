/*
 * Fills a place detail screen. The header image loads at once. After a 300 ms delay the code sets
 * the title and annotation, builds a two-column photo grid and a section list, and wires the
 * navigate button. SectionAdapter keeps its own list of sections, which updateSectionsData
 * replaces as a whole. It binds each row with an icon, a title and an HTML description that stays
 * collapsed to three lines until its show-more button is tapped.
 */
package com.evlera.samsa.android.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evlera.samsa.android.R
import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.data.PlaceSection

class ViewUtils {
    companion object {
        fun initPlaceDetailViews(activity: Activity, layoutInflater: LayoutInflater, place: Place) {
            val imageView = activity.findViewById<ImageView>(R.id.placeDetailImage)
            Glide.with(activity)
                .load(place.image_url)
                .centerCrop()
                .into(imageView)

            // Fill in the remaining detail views after a short delay
            Handler().postDelayed({
                // The no-argument Handler posts to the Looper of the calling thread, so
                // initPlaceDetailViews must run on a thread that has one, such as the main thread.
                val title = activity.findViewById<TextView>(R.id.placeDetailTitle)
                title.text = place.name

                val text = activity.findViewById<TextView>(R.id.placeDetailText)
                text.text = place.annotation

                val gridPhotos = activity.findViewById<RecyclerView>(R.id.placeDetailGridPhotos)
                // The usable width is the full display width minus toPx(32), and each of the two
                // grid columns gets half. Example: on a 1080 px screen where toPx(32) returns 96,
                // the width is 984 and each cell is 492 px.
                val width = Resources.getSystem().displayMetrics.widthPixels - toPx(32)
                gridPhotos.adapter = PlacesDetailAdapter(activity, place, width / 2)
                gridPhotos.layoutManager = GridLayoutManager(activity, 2)
                gridPhotos.isNestedScrollingEnabled = false

                val sectionList: RecyclerView =
                    activity.findViewById<RecyclerView>(R.id.placeDetailSectionList)
                val sectionAdapter = SectionAdapter(activity, layoutInflater)
                sectionList.layoutManager = LinearLayoutManager(activity)
                sectionList.adapter = sectionAdapter
                sectionList.isNestedScrollingEnabled = false
                // Throws if place.sections is null. The adapter copies the array into its own
                // list.
                sectionAdapter.updateSectionsData(place.sections!!)

                val navigateButton = activity.findViewById<Button>(R.id.placeDetailNavigate)
                navigateButton.setOnClickListener {
                    // place.address is checked only when the button is tapped, so a null address
                    // throws at click time rather than during setup.
                    navigateIntoGoogleMaps(activity, place.address!!)
                }
            }, 300)
        }

        class SectionAdapter(val context: Context, private val layoutInflater: LayoutInflater) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            /**
             * Changed only through updateSectionsData, which keeps getItemCount in step with the
             * rows shown.
             */
            private val placeSections: MutableList<PlaceSection> = mutableListOf()

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return PlacesViewHolder(layoutInflater.inflate(R.layout.row_place_detail_section,parent, false))
            }

            override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val holder: PlacesViewHolder = viewHolder as PlacesViewHolder
                val placeSection = placeSections[position]
                Glide.with(context)
                    .load(placeSection.icon_url)
                    .into(holder.placeDetailSectionIcon)
                holder.placeDetailSectionTitle.text = placeSection.name
                // Rows are recycled, so every bind resets the row to collapsed, with the button
                // visible and at most three lines. Without this reset, a reused row that had been
                // expanded would stay expanded.
                holder.placeDetailPlaceDescriptionButton.visibility = View.VISIBLE
                holder.placeDetailPlaceDescription.maxLines = 3
                holder.placeDetailPlaceDescriptionButton.setOnClickListener {
                    // Expanding removes the line limit and hides the button. A row returns to
                    // collapsed only when it is bound again.
                    holder.placeDetailPlaceDescription.maxLines = Integer.MAX_VALUE;
                    holder.placeDetailPlaceDescriptionButton.visibility = View.GONE
                }
                // Parsed in legacy HTML mode, so markup in the section text shows as styled text
                // rather than raw tags.
                holder.placeDetailPlaceDescription.text = HtmlCompat.fromHtml(placeSection.text.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
            }

            override fun getItemCount(): Int {
                return placeSections.size
            }

            fun updateSectionsData(newPlaceSections: Array<PlaceSection>) {
                placeSections.clear()
                placeSections.addAll(newPlaceSections)
                // Redraws every row, since no per-item changes are tracked.
                notifyDataSetChanged()
            }

            inner class PlacesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                val placeDetailSectionIcon: ImageView = itemView.findViewById(R.id.placeDetailSectionIcon)
                val placeDetailSectionTitle : TextView = itemView.findViewById(R.id.placeDetailSectionTitle)
                val placeDetailPlaceDescription : TextView = itemView.findViewById(R.id.placeDetailPlaceDescription)
                val placeDetailPlaceDescriptionButton : Button = itemView.findViewById(R.id.placeDetailPlaceDescriptionShowMore)
            }
        }
    }
}
