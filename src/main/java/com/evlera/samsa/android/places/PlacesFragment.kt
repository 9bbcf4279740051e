/*
 * Lists the places held by the activity-scoped MapViewModel, narrowed to those that carry every
 * checked category. initViews builds the RecyclerView adapter, then subscribes to places and
 * categoryCount. Each places emission stores the full list, hands it to the adapter and
 * re-subscribes to categories and checkedCategories, so filtering starts only once a list is
 * stored. The filter result drives the adapter, the filter badge and a placeholder panel that is
 * also used for the offline state. The filter screen is opened for a result, and an OK result asks
 * the view model to reload checked categories, which runs the filter again.
 */
package com.evlera.samsa.android.places

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evlera.samsa.android.R
import com.evlera.samsa.android.data.CheckedCategory
import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.data.PlaceCategory
import com.evlera.samsa.android.detail.PlaceDetailActivity
import com.evlera.samsa.android.filter.FilterActivity
import com.evlera.samsa.android.logic.util.SetStatusBarMargin
import com.evlera.samsa.android.map.MapActivity
import com.evlera.samsa.android.map.MapViewModel
import com.evlera.samsa.android.utils.NetworkUtils
import com.evlera.samsa.android.utils.StringUtils

class PlacesFragment : Fragment() {

    private var mapViewModel: MapViewModel? = null
    private var placeAdapter: PlacesAdapter? = null
    /**
     * Full, unfiltered list from the last places emission; filterPlaces reads it and is only
     * reached through observers registered after this is assigned.
     */
    private lateinit var places: List<Place>
    /**
     * One panel serves both the offline state and the empty filter result: each swaps its image,
     * but only the empty filter case rewrites its texts and button.
     */
    private var placesPlaceholder: LinearLayout? = null
    private var placesPlaceholderImage: ImageView? = null
    private var placesPlaceholderMainText: TextView? = null
    private var placesPlaceholderSecondText: TextView? = null
    private var placesButton: Button? = null

    companion object {
        private val TAG = PlacesFragment::class.java.simpleName
    }


    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_places, parent, false)
        val drawerIconPlaces = rootView.findViewById<ImageButton>(R.id.drawerIconPlaces)
        drawerIconPlaces.setOnClickListener {
            (activity as MapActivity).openDrawer()
        }
        SetStatusBarMargin(drawerIconPlaces, rootView.context)
        val filterIcon = rootView.findViewById<ImageButton>(R.id.filterIconPlaces)
        SetStatusBarMargin(filterIcon, rootView.context)
        filterIcon.setOnClickListener {
            // The request code is matched in onActivityResult to reload the checked categories.
            startActivityForResult(Intent(context, FilterActivity::class.java), FilterActivity.FILTER_CHANGED_REQUEST_CODE)

        }
        // retry button reloads the screen
        rootView.findViewById<Button>(R.id.placesButton).setOnClickListener {
            initViews(rootView)
        }
        initViews(rootView)
        return rootView
    }

    private fun initViews(rootView: View) {
        // The adapter is created first so the observers registered next have it to fill.
        setUpRecycleView(rootView)
        createViewModel()
        placesPlaceholder = rootView.findViewById(R.id.placesPlaceholder)
        placesPlaceholderImage = rootView.findViewById(R.id.placesPlaceholderImage)
        placesPlaceholderMainText =
            rootView.findViewById(R.id.placesPlaceholderMainText)
        placesPlaceholderSecondText =
            rootView.findViewById(R.id.placesPlaceholderSecondText)
        placesButton = rootView.findViewById(R.id.placesButton)

    }

    private fun createViewModel() {
        // Scoped to the activity, so the view model and its data are shared with the activity
        // rather than tied to this fragment.
        mapViewModel = ViewModelProviders.of(activity!!).get(MapViewModel::class.java)
        // A retry calls this again: the observers that it registered before go first.
        mapViewModel!!.places.removeObservers(this)
        mapViewModel!!.places.observe(this, Observer {
            places = it
            placeAdapter?.updateData(it)
            // Categories and checked categories are subscribed only after places holds a list,
            // because filterPlaces reads it.
            setCategories()
        })

        mapViewModel!!.categoryCount.removeObservers(this)
        mapViewModel!!.categoryCount.observe(this, Observer {
            // The count decides whether the offline panel shows; see showPlaceholder.
            showPlaceholder(it)
        })
    }

    private fun setCategories() {
        // Each places emission calls this: the observers that the last one registered go first.
        mapViewModel!!.categories.removeObservers(this)
        mapViewModel!!.checkedCategories.removeObservers(this)
        mapViewModel!!.categories.observe(this, Observer {
            // Category names change only the text under each row, not which rows pass the filter.
            placeAdapter?.updateCategories(it)
        })
        mapViewModel!!.checkedCategories.observe(this, Observer {
            filterPlaces(it)
        })
    }

    private fun setUpRecycleView(rootView: View) {
        val placesRecycleView = rootView.findViewById<RecyclerView>(R.id.placesRecycleView)
        // A retry builds a fresh adapter; the data reaches it again because the re-registered
        // observers receive the latest values.
        placeAdapter = PlacesAdapter(context!!)
        placesRecycleView.adapter = placeAdapter
        placesRecycleView.layoutManager = LinearLayoutManager(placesRecycleView.context)
        placesRecycleView.itemAnimator = DefaultItemAnimator()
        placesRecycleView.isNestedScrollingEnabled = false
    }

    private fun showPlaceholder(categoryCount: Int) {
        // Shows only when no categories are counted and the device is offline: count 0 while
        // online, or count 4 while offline, hides it. Only the image is set here; texts and button
        // keep whatever they last held.
        if (categoryCount == 0 && !NetworkUtils.isOnline(context!!)) {
            placesPlaceholder!!.visibility = View.VISIBLE
            Glide.with(context!!)
                .load(R.drawable.offline)
                .into(placesPlaceholderImage!!)
        } else
            placesPlaceholder!!.visibility = View.GONE
    }

    private fun filterPlaces(checkedCategories: List<CheckedCategory>) {
        val filteredPlaces = arrayListOf<Place>()
        filteredPlaces.addAll(places)
        val placesToRemove = arrayListOf<Place>()
        // a place is hidden when it lacks any of the checked categories
        places.forEach { place ->
            for (checkedCategory in checkedCategories) {
                // Example: a place with categories [1, 2] passes checked [1] but is dropped for
                // checked [1, 3] once 3 is missing. With no checked categories the loop never runs
                // and every place stays. A place with null categories throws here once any
                // category is checked.
                if (!place.categories!!.toList().contains(checkedCategory.id)) {
                    placesToRemove.add(place)
                    break
                }
            }
        }
        val filterBadge =
            activity!!.findViewById<ImageView>(R.id.placesFilterFabBadge)
        // The badge marks that the filter removed at least one place, not merely that something is
        // checked.
        if (placesToRemove.isNotEmpty())
            filterBadge.visibility = View.VISIBLE
        else
            filterBadge.visibility = View.GONE
        // Each call to remove drops the first entry equal to that place.
        placesToRemove.forEach {
            filteredPlaces.remove(it)
        }
        //show placeholder if data is empty
        showEmptyFilterPlaceholder(filteredPlaces.isEmpty())
        placeAdapter!!.updateData(filteredPlaces)
    }

    private fun showEmptyFilterPlaceholder(show: Boolean) {
        if (show) {
            placesPlaceholder!!.visibility = View.VISIBLE
            Glide.with(context!!)
                .load(R.drawable.filter_placeholder)
                .into(placesPlaceholderImage!!)
            placesPlaceholderMainText!!.text = getString(R.string.filter_empty_categories)
            placesPlaceholderSecondText!!.text = getString(R.string.filter_show_second_text)
            placesButton!!.text = getString(R.string.filter_placeholder_button_show)
            // Replaces the retry listener set in onCreateView, so after an empty filter result
            // this button opens the filter screen instead of reloading.
            placesButton!!.setOnClickListener {
                startActivityForResult(Intent(context, FilterActivity::class.java), FilterActivity.FILTER_CHANGED_REQUEST_CODE)

            }
        } else
            placesPlaceholder!!.visibility = View.GONE
    }


    // -----------------  Callback from filter screen -----------------
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results and other request codes leave the filter as it was. On OK, the
        // reloaded checked categories reach the observer set in setCategories and run filterPlaces
        // again.
        if (resultCode == Activity.RESULT_OK && requestCode == FilterActivity.FILTER_CHANGED_REQUEST_CODE) {
            mapViewModel!!.loadCheckedCategories()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    // ----------------- places Adapter -----------------

    private inner class PlacesAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val places = mutableListOf<Place>()
        private val categories = mutableListOf<PlaceCategory>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = layoutInflater.inflate(R.layout.row_places, parent, false)
            return PlacesViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val place = places[position]
            // The cast holds because onCreateViewHolder only ever returns a PlacesViewHolder.
            Glide.with(context).load(place.image_url).centerCrop().into((holder as PlacesViewHolder).placeImage)
            holder.placeItemTitle.text = place.name
            holder.placeItemCategory.text = StringUtils.getCategoryText(place, categories)

            holder.itemView.setOnClickListener {
                // Only the place id is passed to the detail screen.
                startActivity(PlaceDetailActivity.getIntent(context, place.id))
            }
        }

        override fun getItemCount(): Int {
            return places.size
        }

        /**
         * Places whose visible flag is false are never shown, whichever list is passed. The whole
         * list is redrawn because no change positions are tracked.
         */
        fun updateData(places: List<Place>) {
            this.places.clear()
            places.forEach {
                if (it.visible)
                    this.places.add(it)
            }
            notifyDataSetChanged()
        }

        fun updateCategories(categories: List<PlaceCategory>) {
            this.categories.clear()
            this.categories.addAll(categories)
            notifyDataSetChanged()
        }

        // View holder
        private inner class PlacesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val placeImage: ImageView = itemView.findViewById(R.id.placeImage)
            val placeItemTitle: TextView = itemView.findViewById(R.id.placeItemTitle)
            val placeItemCategory: TextView = itemView.findViewById(R.id.placeItemCategory)
        }
    }
}
