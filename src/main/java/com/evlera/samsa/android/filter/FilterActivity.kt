/*
 * Lets the user choose which place categories to filter by, listing only categories that at least
 * one stored place uses. On create, the set of used category ids is built from all places. Then,
 * on the UI thread, the categories LiveData feeds the adapter, and the stored checked categories
 * are marked on its rows. Confirming writes each row's state through the view model and returns
 * RESULT_OK; going back returns RESULT_CANCELED. The reset button is visible while any row is
 * checked.
 */
package com.evlera.samsa.android.filter

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlera.samsa.android.R
import com.evlera.samsa.android.data.CheckedCategory
import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.data.PlaceCategory

class FilterActivity : AppCompatActivity() {

    /**
     * Ids of categories referenced by at least one place. It is filled in createViewModel before
     * any category list arrives, and addCategories uses it to drop categories no place uses.
     */
    var usedCategories: MutableSet<Int>? = mutableSetOf()
    /**
     * Rebuilt on every addCategories call, keyed by id, holding only the categories that passed
     * the usedCategories check.
     */
    private val filterMap = HashMap<Int, PlaceCategory>()

    private lateinit var filterAdapter: FilterAdapter
    private var filterViewModel: FilterViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)

        // Must run before createViewModel, because filterAdapter is lateinit and the observers
        // registered there call it.
        setUpRecycleView()
        createViewModel()
        setBackButton()
        initViews()
    }

    private fun initViews() {
        val confirmButton: Button = findViewById(R.id.filter_confirm)
        confirmButton.setOnClickListener {
            insertData()
        }

        val resetButton : TextView = findViewById(R.id.filterResetButton)
        resetButton.setOnClickListener {
            filterAdapter.clearCheckedCategories(resetButton)
        }
    }

    private fun createViewModel() {
        filterViewModel = ViewModelProviders.of(this).get(FilterViewModel::class.java)
        // The callback may run off the main thread, so observing is moved onto the UI thread.
        // usedCategories is complete before the first list is filtered.
        filterViewModel!!.loadExistingCategories().subscribe { dao ->
            val places: List<Place> = dao.getAll()
            for (place in places) {
                for (category in place.categories!!) {
                    usedCategories!!.add(category)
                }
            }
            runOnUiThread {
                filterViewModel!!.categories.observe(this, Observer { list: List<PlaceCategory> -> addCategories(list) })
            }
        }
    }

    /**
     * Example: if places use ids 1 and 3 and newCategories holds ids 1, 2 and 3, the adapter gets
     * the categories 1 and 3 in their incoming order.
     */
    fun addCategories(newCategories: List<PlaceCategory>) {
        filterMap.clear()
        val list: MutableList<PlaceCategory> = ArrayList()
        for (category in newCategories) {
            if (usedCategories!!.contains(category.id)) {
                filterMap[category.id] = category
                list.add(category)
            }
        }
        filterAdapter.setData(list)
        // Observed only after setData, so that setCategoryChecked finds the rows it marks.
        filterViewModel!!.checkedCategories.observe(this, Observer { checkedCategoryList: List<CheckedCategory>? ->
            setCheckedCategories(checkedCategoryList)
        })
    }

    private fun setCheckedCategories(categories: List<CheckedCategory>?) {
        // Only sets flags to true and never clears rows missing from the list. A single
        // notifyDataSetChanged then redraws every row.
        for (category in categories!!) {
            filterAdapter.setCategoryChecked(category.id)
        }
        filterAdapter.notifyDataSetChanged()
    }

    private fun setBackButton() {
        val button = findViewById<ImageButton>(R.id.iconBackFilter)
        button.setOnClickListener {
            onBackPressed()
            setResult(RESULT_CANCELED)
        }
    }

    /**
     * Sets the result to canceled before the default back handling finishes the activity, so the
     * caller can tell a cancel apart from a confirm.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    private fun setUpRecycleView() {
        filterAdapter = FilterAdapter()
        val recyclerView = findViewById<RecyclerView>(R.id.filterRecycleView)
        recyclerView.adapter = filterAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    private fun insertData() {
        // Every shown row is written, checked or not, so confirming both adds and removes entries.
        // With row 1 checked and row 3 unchecked, this calls setCategoryAsChecked(1) and
        // setCategoryAsNotChecked(3).
        for (category in filterAdapter.checkedCategories) {
            if (category.checked) {
                filterViewModel!!.setCategoryAsChecked(CheckedCategory(category.id))
            } else {
                filterViewModel!!.setCategoryAsNotChecked(CheckedCategory(category.id))
            }
        }
        setResult(RESULT_OK)
        finish()
    }

    inner class FilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Holds the same PlaceCategory objects that were passed to setData, so checkbox changes
         * write straight into them.
         */
        val placeCategories: MutableList<PlaceCategory> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.row_filter, parent, false)
            return FilterViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val currentHolder = holder as FilterViewHolder
            val category = placeCategories[position]
            currentHolder.categoryName.text = category.name
            // The old listener is detached first, so setting isChecked on a recycled holder does
            // not write this row's state into the category of the row it showed before.
            currentHolder.checkBoxFilter.setOnCheckedChangeListener(null)
            currentHolder.checkBoxFilter.isChecked = category.checked

            // Here the reset button is only ever shown. Hiding it is done by showResetButton and
            // clearCheckedCategories.
            if (category.checked) findViewById<TextView>(R.id.filterResetButton).visibility = View.VISIBLE

            currentHolder.checkBoxFilter.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                category.checked = isChecked
                showResetButton(placeCategories)
            }
        }

        override fun getItemCount(): Int {
            return placeCategories.size
        }

        fun setData(categories: List<PlaceCategory>) {
            placeCategories.clear()
            placeCategories.addAll(categories)
            notifyDataSetChanged()
        }

        /**
         * Does not notify the adapter; the caller redraws afterwards.
         */
        fun setCategoryChecked(categoryId: Int) {
            for (category in placeCategories) {
                if (category.id == categoryId) category.checked = true
            }
        }

        /**
         * Stops at the first checked row and shows the button; if no row is checked, it hides it.
         */
        fun showResetButton(placeCategories: List<PlaceCategory>){
            for (category in placeCategories){
                if (category.checked){
                    findViewById<TextView>(R.id.filterResetButton).visibility = View.VISIBLE
                    return
                }
            }
            findViewById<TextView>(R.id.filterResetButton).visibility = View.GONE
        }

        /**
         * Despite the name, this returns every row, checked and unchecked, which insertData relies
         * on.
         */
        val checkedCategories: List<PlaceCategory>
            get() = placeCategories

        /**
         * Changes only the in-memory rows. The view model stays as it is until confirm runs
         * insertData.
         */
        fun clearCheckedCategories(filterResetButton: TextView){
            for (category in placeCategories){
                category.checked = false
            }
            notifyDataSetChanged()
            filterResetButton.visibility = View.GONE
        }

        private inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val categoryName: TextView = itemView.findViewById(R.id.filter_category)
            val checkBoxFilter: CheckBox = itemView.findViewById(R.id.filter_checked)

        }
    }

    companion object {
        const val FILTER_CHANGED_REQUEST_CODE = 100
        private val TAG = FilterActivity::class.java.simpleName
    }
}
