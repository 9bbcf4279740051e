package com.evlera.samsa.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evlera.samsa.android.logic.db.SamsaDatabase
import com.evlera.samsa.android.map.MapActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import samsa.stub.SamsaApiServer

/**
 * Runs the app under Robolectric against the stand-in API server, and gives each test a new database.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /** The stand-in API server: a new one for each test, on the port that the app's first request used. */
    lateinit var server: SamsaApiServer

    @Before
    fun startServer() {
        server = SamsaApiServer(port)
        port = server.port
        System.setProperty("samsa.api.url", server.baseUrl)
    }

    /** Each test has a new Application: the singletons that hold the last one's go. */
    @After
    fun stopServerAndCloseDatabase() {
        server.stop()
        val database = SamsaDatabase::class.java.getDeclaredField("samsaDatabase")
        database.isAccessible = true
        (database.get(null) as SamsaDatabase?)?.close()
        database.set(null, null)
        RuntimeEnvironment.getApplication().deleteDatabase("samsa_database")
        val viewModelFactory = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        viewModelFactory.isAccessible = true
        viewModelFactory.set(null, null)
    }

    /** Runs the main looper until the condition holds; Room, RxJava and Glide work on their own threads. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Runs Room queries off the main thread, as Room asks. */
    fun <T> database(query: (SamsaDatabase) -> T): T {
        var result: T? = null
        thread { result = query(SamsaDatabase.getDatabase(RuntimeEnvironment.getApplication())) }.join()
        return result as T
    }

    /** Starts the app from its launcher activity and opens the map screen that it starts. */
    fun startApp(): MapActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return startMap(shadowOf(splash).nextStartedActivity)
    }

    /**
     * Opens the map screen and, unless [offline], waits until the fetched places and categories are stored
     * (they stop changing) and the map holds one marker per stored visible place.
     */
    fun startMap(intent: Intent, offline: Boolean = false): MapActivity {
        val map = Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
        if (offline) return map
        var stored: Any? = null
        var storedAt = 0L
        waitFor("stored data") {
            val now = database { db -> db.placeDao().getAll().map { it.name to it.visible } to db.placeCategoryDao().getCount() }
            if (now != stored) {
                stored = now
                storedAt = System.currentTimeMillis()
            }
            now.first.isNotEmpty() && System.currentTimeMillis() - storedAt > 500
        }
        val markers = database { db -> db.placeDao().getAll().count { it.visible } }
        waitFor("$markers markers") { mapOf(map).markers.size == markers }
        // the places and checked categories come in more than once; each redraws the markers
        Thread.sleep(300)
        waitFor("markers") { mapOf(map).markers.size == markers }
        return map
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    fun markerOf(map: MapActivity, placeId: Int) = mapOf(map).markers.first { it.tag == placeId }

    fun sheet(map: MapActivity) = BottomSheetBehavior.from(map.findViewById<View>(R.id.bottom_sheet))

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun selectInDrawer(map: MapActivity, itemId: Int) {
        map.findViewById<NavigationView>(R.id.mapNavigationView).menu.performIdentifierAction(itemId, 0)
        waitFor("drawer closed") { !map.findViewById<DrawerLayout>(R.id.drawerMapLayout).isDrawerOpen(GravityCompat.START) }
    }

    /** The laid-out row of a list whose view [id] shows [text]. */
    fun rowWith(list: RecyclerView, id: Int, text: String): View {
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(id).text == text }
        waitFor("row $text") { row() != null }
        return row()!!
    }

    fun mapOf(activity: MapActivity): GoogleMap =
        (activity.supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment).map

    companion object {
        private var port = 0
    }
}
