/*
 * Shows places as map markers, with a bottom sheet for the selected place, a navigation drawer
 * that swaps in list and about screens, and a filter that hides places. The view model delivers
 * places, categories and checked categories through LiveData. addPlaces stores the visible places
 * in placesMap and draws them, then filterPlaces redraws only the places that carry every checked
 * category. Places can arrive before the map is ready, so addPlaces returns early until onMapReady
 * sets map and replays the current list. Tapping a marker highlights it, records it in
 * lastClickedMarker and fills the sheet, and every move of the sheet to the hidden state runs
 * hideOpenedPlace through the sheet callback, which restores that marker.
 */
package com.evlera.samsa.android.map

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.evlera.samsa.android.R
import com.evlera.samsa.android.about.AboutFragment
import com.evlera.samsa.android.data.CheckedCategory
import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.data.PlaceCategory
import com.evlera.samsa.android.detail.PlaceDetailActivity
import com.evlera.samsa.android.filter.FilterActivity
import com.evlera.samsa.android.logic.util.SetStatusBarMargin
import com.evlera.samsa.android.places.PlacesFragment
import com.evlera.samsa.android.utils.LanguageUtils
import com.evlera.samsa.android.utils.MarkerUtils
import com.evlera.samsa.android.utils.NetworkUtils
import com.evlera.samsa.android.utils.SharedPrefUtil
import com.evlera.samsa.android.utils.StringUtils
import com.evlera.samsa.android.utils.ViewUtils
import com.evlera.samsa.android.utils.navigateIntoGoogleMaps
import com.evlera.samsa.android.utils.toPx
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView

/**
 * Acts as its own map-ready callback and drawer item listener, so getMapAsync(this) and
 * setNavigationItemSelectedListener(this) both route back here.
 */
class MapActivity : AppCompatActivity(), OnMapReadyCallback, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set only in onMapReady; addPlaces checks isInitialized before using it, and the marker and
     * map click handlers are registered only after it is set.
     */
    private lateinit var map: GoogleMap
    private lateinit var mapFragment: SupportMapFragment
    /**
     * Created in onMapReady together with locationListener; onStop checks it before removing
     * updates.
     */
    private lateinit var locationManager: LocationManager
    private lateinit var locationListener: LocationListener
    private lateinit var placeDetailBottomSheet: BottomSheetBehavior<View>
    /**
     * Filled by the categories observer and read when the sheet builds a place's category text.
     */
    private lateinit var categoriesList : List<PlaceCategory>
    /**
     * Null until the first onResume, and createViewModel uses that as its once-only guard.
     */
    private var mapViewModel: MapViewModel? = null
    /**
     * Marker per place id for the markers currently drawn; rebuilt each time the map is cleared.
     */
    private val markersMap: HashMap<Int, Marker> = HashMap()
    /**
     * Visible places of the latest list by id. filterPlaces and setUpSlidingView read from it, so
     * it keeps places even while the filter hides their markers.
     */
    private val placesMap: HashMap<Int, Place> = HashMap()
    /**
     * Null until the first fix, which is how the listener knows to center the camera only once.
     */
    private var lastKnownLocation: Location? = null
    /**
     * The highlighted marker whose place fills the sheet, or null when nothing is selected.
     */
    private var lastClickedMarker: Marker? = null
    /**
     * Sheet top position in pixels, from a dimension resource; the filter button follows the sheet
     * only while the sheet top is below it.
     */
    private var openedPanelHeightEnd: Int = 0
    /**
     * Menu id of the last screen opened from the drawer; starts as the map item.
     */
    private var previousFragment: Int = 0
    /**
     * Layout y of the filter button read in initViews; the slide callback moves the button only
     * while it sits at or below this.
     */
    private var fabInitPosition = 0
    private var activeFragment: Fragment? = null

    companion object {
        /**
         * Request code sent with the location permission request.
         */
        private const val LOCATION_PERMISSIONS = 200
        /**
         * Zoom level used for every camera move in this class.
         */
        private const val MAP_ZOOM = 15f
        private val TAG: String = MapActivity::class.java.simpleName
        /**
         * Camera target shown before any location is known.
         */
        private val DEFAULT_MAP_POSITION = LatLng(50.081415, 14.427369)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        // Read before the sheet is set up, since the sheet's slide callback compares against it.
        openedPanelHeightEnd = resources.getDimension(R.dimen.map_sliding_panel_end).toInt()
        // The sheet starts hidden with a peek height of zero, so nothing shows until a marker is
        // tapped.
        placeDetailBottomSheet=setUpPersistentBottomSheet()
        // initViews starts the asynchronous map load; onMapReady arrives later.
        initViews()

        // Deep link: the last path segment is the id of the place to open
        val uri = intent?.data
        if (uri != null) {
            // The last path segment is a decimal integer place id; any other link just opens the map.
            val intent = uri.lastPathSegment?.toIntOrNull()?.let { PlaceDetailActivity.getIntent(this, it) }
            if (intent != null) {
                startActivity(intent)
            }
        }
    }

    /**
     * Builds the persistent sheet, which starts hidden, and keeps the filter button and cancel
     * button in step with it through its callback.
     */
    private fun setUpPersistentBottomSheet(): BottomSheetBehavior<View> {
        val sheet = BottomSheetBehavior.from(findViewById<View>(R.id.bottom_sheet))
        sheet.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Keeps the filter button 110.toPx() above the sheet top. Example: with the sheet
                // top at y 1200 and 110.toPx() returning 330, the button layout's y becomes 870.
                if (bottomSheet.y>openedPanelHeightEnd&&fabInitPosition<=findViewById<ConstraintLayout>(R.id.mapFilterFabLayout).y){
                    findViewById<ConstraintLayout>(R.id.mapFilterFabLayout).y = bottomSheet.y-110.toPx()
                }
            }

            // The cancel button shows only in the expanded state. Reaching the hidden state also
            // hides the sheet layout and restores the marker.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> findViewById<ImageButton>(R.id.panelCancelButton).visibility = View.VISIBLE
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        findViewById<CoordinatorLayout>(R.id.bottomSheetLayout).visibility = View.GONE
                        hideOpenedPlace()
                    }
                    else -> findViewById<ImageButton>(R.id.panelCancelButton).visibility = View.GONE
                }
            }
        })
        sheet.peekHeight=0
        sheet.state=BottomSheetBehavior.STATE_HIDDEN
        return sheet
    }

    /**
     * createViewModel runs on every resume but does its work only once, while the offline toast
     * shows on every resume without a network.
     */
    override fun onResume() {
        createViewModel()
        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.map_offline_message), Toast.LENGTH_SHORT).show()
        }
        super.onResume()
    }

    override fun onStop() {
        // Location updates are requested again only from onMapReady or after permission is
        // granted. Before onMapReady there are none to remove.
        if (::locationManager.isInitialized) locationManager.removeUpdates(locationListener)
        super.onStop()
    }

    /**
     * The map fragment is declared in the layout, and getMapAsync calls onMapReady once the map
     * exists.
     */
    private fun setUpMapFragment() {
        mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    private fun initViews() {
        setUpDrawer()
        setUpMapFragment()
        findViewById<FloatingActionButton>(R.id.mapLocationFab).setOnClickListener {
            showLocationOnMap()
        }
        fabInitPosition=findViewById<ConstraintLayout>(R.id.mapFilterFabLayout).y.toInt()
        findViewById<FloatingActionButton>(R.id.mapFilterFab).setOnClickListener {
            // The result comes back to onActivityResult with this request code.
            startActivityForResult(Intent(this@MapActivity, FilterActivity::class.java), FilterActivity.FILTER_CHANGED_REQUEST_CODE)
        }
    }

    /**
     * Sets up the view model once per activity instance and connects its LiveData to the map.
     */
    private fun createViewModel() {
        if (mapViewModel != null) {
            return
        }
        mapViewModel = ViewModelProviders.of(this).get(MapViewModel::class.java)
        // On a language change the stored content is removed before loadPlaces runs.
        if (isLanguageChanged()) {
            mapViewModel?.removeDatabaseContent()
        }
        mapViewModel?.loadPlaces()
        // Each new places list goes to addPlaces, which ignores it until the map is ready.
        mapViewModel?.places?.observe(this, Observer { place ->
            addPlaces(place)
        })
        mapViewModel?.loadCategories()
        mapViewModel?.categories?.observe(this, Observer {
            categoriesList=it
        })
    }

    /**
     * Compares the stored language with the current one and stores the current one when they
     * differ. It therefore returns true only once per change: two calls in a row give true, then
     * false.
     */
    private fun isLanguageChanged(): Boolean {
        val previousLanguage = SharedPrefUtil.getSharedPref().readPreviousLang(this)
        val currentLanguage = LanguageUtils.getLanguageCode()
        return if (previousLanguage != currentLanguage) {
            SharedPrefUtil.getSharedPref().writePreviousLang(this, currentLanguage)
            true
        } else false
    }

    /**
     * Rebuilds placesMap and the markers from a new list, keeping only places whose visible flag
     * is set.
     */
    private fun addPlaces(places: List<Place>) {
        // Before onMapReady there is no map: onMapReady draws the places then.
        if (!::map.isInitialized) return
        placesMap.clear()
        markersMap.clear()
        // All markers are redrawn from the new list, so old Marker references in markersMap become
        // stale.
        map.clear()
        for (place in places) {
            if (!place.visible) continue
            placesMap[place.id] = place
            val marker = MarkerUtils.addMarkerIntoMap(map, place)
            markersMap[place.id] = marker
        }
        // Runs after placesMap is rebuilt, because filterPlaces draws its markers from placesMap
        // rather than from the new list. The observer that the last list registered goes first.
        mapViewModel?.checkedCategories?.removeObservers(this)
        mapViewModel?.checkedCategories?.observe(this, Observer { checkedCategories ->
            filterPlaces(checkedCategories)
        })
    }

    /**
     * Redraws the map with only those places in placesMap that carry every checked category, and
     * shows the filter badge when at least one place is hidden. Example: with checked ids 1 and 3,
     * a place with categories 1, 2, 3 stays and one with 1, 2 goes. An empty checked list keeps
     * every place and hides the badge.
     */
    private fun filterPlaces(checkedCategories: List<CheckedCategory>) {
        val filteredPlaces= mutableListOf<Place>()
        placesMap.forEach {
            filteredPlaces.add(it.value)
        }
        // A place is hidden if it lacks any of the checked categories
        val placesToRemove= mutableListOf<Place>()
        filteredPlaces.forEach { place ->
            for (category in checkedCategories) {
                // A place's categories hold ids, which are compared with each checked category's
                // id. The first missing id marks the place and stops the inner loop.
                if (!place.categories!!.toList().contains(category.id)) {
                    placesToRemove.add(place)
                    break
                }
            }
        }
        if (placesToRemove.isNotEmpty()) {
            findViewById<ImageView>(R.id.mapFilterFabBadge).visibility= View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.mapFilterFabBadge).visibility= View.GONE
        }
        placesToRemove.forEach {
            filteredPlaces.remove(it)
        }
        // The whole marker set is redrawn rather than hiding single markers, so markersMap is
        // rebuilt to match.
        map.clear()
        markersMap.clear()
        filteredPlaces.forEach { place ->
            val marker = MarkerUtils.addMarkerIntoMap(map, place)
            markersMap[place.id] = marker
        }
    }



    /**
     * Sets the default camera, the click handlers and the location listener. It then starts
     * location updates or asks for permission, and last draws any places that were loaded before
     * the map existed.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // The map's own location button is off; mapLocationFab calls showLocationOnMap instead.
        map.uiSettings.isMyLocationButtonEnabled = false
        map.uiSettings.isCompassEnabled = false
        val cameraPosition = CameraPosition.Builder().target(DEFAULT_MAP_POSITION).zoom(MAP_ZOOM).build()
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        map.setOnMarkerClickListener {
            changeMarkerAfterClick(it)
        }
        map.setOnMapClickListener {
            changeMarkerAfterClickOnMap(it)
        }
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // Only the first fix moves the camera. Later fixes just update lastKnownLocation,
                // so they do not pull the camera back.
                if (lastKnownLocation == null) {
                    val pos = LatLng(location.latitude, location.longitude)
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, MAP_ZOOM))
                }
                lastKnownLocation = location
            }

            override fun onProviderEnabled(provider: String) {
            }

            override fun onProviderDisabled(provider: String) {
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            }
        }
        // Updates use the network provider with zero minimum time and distance, so every reported
        // change reaches the listener.
        if (ContextCompat.checkSelfPermission(this@MapActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener)
            map.isMyLocationEnabled = true
            showLocationOnMap()
        } else {
            requestLocationPermission()
        }
        // addPlaces skipped the places that arrived before the map was ready, so they are drawn
        // here.
        mapViewModel?.places?.value?.let { addPlaces(it) }
    }

    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSIONS)
    }

    /**
     * Wires the drawer button, the status bar margins, the initially checked menu item and the
     * header image. It also hides any open place when the drawer moves.
     */
    private fun setUpDrawer() {
        findViewById<ImageButton>(R.id.drawerIcon).setOnClickListener {
            openDrawer()
        }
        findViewById<ImageButton>(R.id.drawerIcon).SetStatusBarMargin(this)
        findViewById<ImageButton>(R.id.panelCancelButton).SetStatusBarMargin(this)
        findViewById<NavigationView>(R.id.mapNavigationView).menu.getItem(0).isChecked=true
        findViewById<NavigationView>(R.id.mapNavigationView).setNavigationItemSelectedListener(this)
        previousFragment=R.id.menu_drawer_places_map
        val headerView = findViewById<NavigationView>(R.id.mapNavigationView).getHeaderView(0)
        Glide.with(this).load(R.drawable.bug_splashscreen).into(headerView.findViewById<ImageView>(R.id.drawer_bug))

        findViewById<DrawerLayout>(R.id.drawerMapLayout).addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerStateChanged(newState: Int) {
                // Whenever the drawer settles toward opened or closed, the sheet is hidden and the
                // selected marker restored.
                if (newState == DrawerLayout.STATE_SETTLING) {
                    placeDetailBottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
                    hideOpenedPlace()
                }
            }
        })
    }

    fun openDrawer(){
        findViewById<DrawerLayout>(R.id.drawerMapLayout).openDrawer(Gravity.START)
    }

    /**
     * Restores the highlighted marker's look and clears the selection; with nothing selected it
     * only sets null.
     */
    private fun hideOpenedPlace(){
        if (lastClickedMarker != null) {
            MarkerUtils.changeMarkerToDefaultState(lastClickedMarker as Marker)
        }
        lastClickedMarker = null
    }

    /**
     * Scrolls the detail to the top, shows the layout that STATE_HIDDEN hid, and collapses the
     * sheet at 45 percent of the screen height. Example: a screen 2000 pixels high gives a peek
     * height of 900 pixels.
     */
    private fun openBottomSheet() {
        findViewById<NestedScrollView>(R.id.placeDetailNestedScrollView).scrollTo(0,0)
        findViewById<CoordinatorLayout>(R.id.bottomSheetLayout).visibility= View.VISIBLE
        placeDetailBottomSheet.peekHeight=(Resources.getSystem().displayMetrics.heightPixels*0.45).toInt()
        placeDetailBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    private fun hideBottomSheet() {
        placeDetailBottomSheet.state=BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * A screen already opened from the drawer is popped before places or about is pushed over
     * map_activity_content, so a new screen replaces the stacked one rather than piling on top of
     * it. The map item only pops back. Returning true shows the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        item.isChecked = true
        val isBackStackEmpty = supportFragmentManager.backStackEntryCount == 0
        if (previousFragment!=R.id.menu_drawer_places_map&&!isBackStackEmpty) supportFragmentManager.popBackStack()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        when (item.itemId) {
            R.id.menu_drawer_places_map -> if (!isBackStackEmpty) supportFragmentManager.popBackStack()
            R.id.menu_drawer_places -> {
                previousFragment=R.id.menu_drawer_places
                activeFragment=PlacesFragment()
                fragmentTransaction.replace(R.id.map_activity_content, activeFragment!!)
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
            R.id.menu_drawer_about -> {
                previousFragment=R.id.menu_drawer_about
                activeFragment=AboutFragment()
                fragmentTransaction.replace(R.id.map_activity_content, activeFragment!!)
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()}
        }
        findViewById<DrawerLayout>(R.id.drawerMapLayout).closeDrawers()
        return true
    }

    /**
     * Jumps to the network provider's last known location when permission is held, and otherwise
     * asks for it. A null last location leaves the camera where it is.
     */
    private fun showLocationOnMap() {
        if (ContextCompat.checkSelfPermission(this@MapActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (lastKnownLocation != null) {
                val latitude = lastKnownLocation!!.latitude
                val longitude = lastKnownLocation!!.longitude
                val pos = LatLng(latitude, longitude)
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, MAP_ZOOM))
            }
        } else {
            requestLocationPermission()
        }
    }
    /**
     * Returns true to consume the click, which stops the map's default marker behavior. Tapping
     * the selected marker again closes the sheet, while tapping another one moves the highlight
     * and refills the sheet from the marker's tag, read as a place id.
     */
    private fun changeMarkerAfterClick(marker: Marker?): Boolean {
        marker ?: return false
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.position, MAP_ZOOM))
        if (marker == lastClickedMarker) {
            placeDetailBottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
            hideOpenedPlace()
            return true
        }
        when {
            lastClickedMarker == null -> {
                MarkerUtils.changeMarkerToClickedState(marker)
                lastClickedMarker = marker
                setUpSlidingView(marker.tag as Int)
                return true
            }
            lastClickedMarker != null -> {
                MarkerUtils.changeMarkerToDefaultState(lastClickedMarker as Marker)
                MarkerUtils.changeMarkerToClickedState(marker)
                lastClickedMarker = marker
                setUpSlidingView(marker.tag as Int)
                return true
            }
        }
        return false
    }

    private fun setUpSlidingView(placeId: Int) {
        // placesMap must contain the id, because casting a missing entry's null to Place throws.
        val place = placesMap[placeId] as Place
        openBottomSheet()
        // Category text is set only for a place that has categories, and categoriesList must
        // already have been filled by its observer.
        if (place.categories != null && place.categories!!.isNotEmpty()) {
            findViewById<TextView>(R.id.placeDetailCategory).text=StringUtils.getCategoryText(place,categoriesList)
        }
        ViewUtils.initPlaceDetailViews(this, layoutInflater, place)
        // The listener is replaced each time the sheet opens, so it always navigates to the place
        // now shown.
        findViewById<Button>(R.id.placeDetailNavigate).setOnClickListener {
            navigateIntoGoogleMaps(this@MapActivity, place.address!!)
        }
    }

    /**
     * Hiding the sheet runs onStateChanged, which hides the layout and restores the marker.
     */
    fun panelCancelButtonOnClick(view: View) {
        hideBottomSheet()
    }

    /**
     * A tap on bare map deselects the marker and hides the sheet; with nothing selected it does
     * nothing.
     */
    private fun changeMarkerAfterClickOnMap(pos: LatLng?) {
        pos ?: return
        val marker = lastClickedMarker ?: return
        MarkerUtils.changeMarkerToDefaultState(marker)
        lastClickedMarker = null
        hideBottomSheet()
    }

    /**
     * Only the first result is checked. On a grant it does what onMapReady does when permission is
     * already held, so it relies on map and locationManager having been set there.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this@MapActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.isMyLocationEnabled = true
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener)
                showLocationOnMap()
            }
        }
    }

    override fun onBackPressed() {
        // Each back press steps the sheet down one level: expanded to collapsed, collapsed to
        // hidden, and hidden pops the places or about screen, or else finishes the activity.
        if (placeDetailBottomSheet.state == BottomSheetBehavior.STATE_HIDDEN) {
            super.onBackPressed()
        }
        if (placeDetailBottomSheet.state == BottomSheetBehavior.STATE_COLLAPSED) {
            placeDetailBottomSheet.state=BottomSheetBehavior.STATE_HIDDEN
            hideOpenedPlace()
        }
        if (placeDetailBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
            placeDetailBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
            // Both scroll calls bring the detail back to its top as the sheet collapses.
            findViewById<NestedScrollView>(R.id.placeDetailNestedScrollView).fullScroll(View.FOCUS_UP)
            findViewById<NestedScrollView>(R.id.placeDetailNestedScrollView).scrollTo(0,0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reloading checked categories triggers the observer set in addPlaces, which refilters the
        // markers.
        if (resultCode == RESULT_OK && requestCode == FilterActivity.FILTER_CHANGED_REQUEST_CODE){
            mapViewModel?.loadCheckedCategories()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
