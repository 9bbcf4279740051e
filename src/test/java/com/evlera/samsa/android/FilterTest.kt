/*
 * Tests the category filter screen, both when it is opened from the map for a result and when it
 * is opened on its own. Checked categories live in the database: the screen reads them to tick its
 * boxes, writes them on confirm, and the map and places list read them again when the OK result
 * arrives. A place stays shown only if it holds every checked category. Back and the back icon
 * leave the stored state alone and return canceled.
 */
package com.evlera.samsa.android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.evlera.samsa.android.data.CheckedCategory
import com.evlera.samsa.android.filter.FilterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class FilterTest : AppTest() {

    /**
     * Finds the checkbox in the row showing the category name, waiting until that row is laid out.
     */
    private fun checkBox(filter: FilterActivity, category: String) =
        rowWith(filter.findViewById(R.id.filterRecycleView), R.id.filter_category, category).findViewById<CheckBox>(R.id.filter_checked)

    /**
     * A set, so row order does not matter for the comparisons.
     */
    private fun checkedIds() = database { it.checkedCategoryDao().getAll() }.map { it.id }.toSet()

    @Test
    fun filterFromMapKeepsMarkersOfPlacesHoldingEveryCheckedCategory() {
        val map = startApp()
        map.findViewById<View>(R.id.mapFilterFab).performClick()
        // The filter FAB starts the filter screen for a result; the same request is later answered
        // with receiveResult to reach the map's result handling.
        val request = shadowOf(map).nextStartedActivityForResult
        val filter = launch(FilterActivity::class.java, request.intent)
        checkBox(filter, "Denkmäler").performClick()
        filter.findViewById<View>(R.id.filter_confirm).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        // Ticking Denkmäler stores category 4 and nothing else.
        waitFor("checked category stored") { checkedIds() == setOf(4) }

        shadowOf(map).receiveResult(request.intent, Activity.RESULT_OK, null)
        // After the OK result only places 1 and 3, the ones holding category 4, keep markers, and
        // the badge shows.
        waitFor("filtered markers") { mapOf(map).markers.map { it.tag }.toSet() == setOf(1, 3) }
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.mapFilterFabBadge).visibility)
    }

    @Test
    fun filterScreenListsUsedCategoriesWithStoredStateResetsAndSavesBoth() {
        startApp()
        // Storing category 2 before the screen opens must show as a ticked Kirchen box.
        database { it.checkedCategoryDao().insert(CheckedCategory(2)) }
        val filter = launch(FilterActivity::class.java, Intent(RuntimeEnvironment.getApplication(), FilterActivity::class.java))
        val list = filter.findViewById<RecyclerView>(R.id.filterRecycleView)
        waitFor("checked state") { checkBox(filter, "Kirchen").isChecked }
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, filter.findViewById<View>(R.id.filterResetButton).visibility)

        filter.findViewById<View>(R.id.filterResetButton).performClick()
        waitFor("reset") { !checkBox(filter, "Kirchen").isChecked }
        // Reset unticks every box and hides itself once nothing is checked.
        assertEquals(View.GONE, filter.findViewById<View>(R.id.filterResetButton).visibility)

        checkBox(filter, "Schulen").performClick()
        filter.findViewById<View>(R.id.filter_confirm).performClick()
        // Only 3 is left after confirm, so the unchecking done by reset is saved along with the
        // new tick.
        waitFor("checked and unchecked saved") { checkedIds() == setOf(3) }
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        assertTrue(filter.isFinishing)
    }

    @Test
    fun backAndBackIconReturnCanceled() {
        startApp()
        val intent = Intent(RuntimeEnvironment.getApplication(), FilterActivity::class.java)
        // The same intent launches two separate filter screens, one for each way back.
        val backPressed = launch(FilterActivity::class.java, intent)
        backPressed.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backPressed).resultCode)
        assertTrue(backPressed.isFinishing)
        val backIcon = launch(FilterActivity::class.java, intent)
        backIcon.findViewById<View>(R.id.iconBackFilter).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backIcon).resultCode)
        assertTrue(backIcon.isFinishing)
    }
}
