/*
 * Backs a map screen by exposing places and categories from the local database as LiveData and
 * refreshing them from the network through repositories. Successful downloads are written back
 * into the database, and their sync times are stored in shared preferences. Checked categories and
 * the category count load the first time they are read. Call loadPlaces and loadCategories before
 * reading places or categories.
 */
package com.evlera.samsa.android.map

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evlera.samsa.android.data.CheckedCategory
import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.data.PlaceCategory
import com.evlera.samsa.android.logic.db.SamsaDatabase
import com.evlera.samsa.android.logic.repository.CategoryRepository
import com.evlera.samsa.android.logic.repository.CheckedCategoryRepository
import com.evlera.samsa.android.logic.repository.PlaceRepository
import com.evlera.samsa.android.logic.rest.BaseResponse
import com.evlera.samsa.android.utils.SharedPrefUtil
import com.evlera.samsa.android.utils.TimeUtils
import io.reactivex.functions.Consumer

class MapViewModel(application: Application) : AndroidViewModel(application) {

    private val checkedCategoryDao = SamsaDatabase.getDatabase(application).checkedCategoryDao()
    private val categoryDao = SamsaDatabase.getDatabase(application).placeCategoryDao()
    private val placeDao = SamsaDatabase.getDatabase(application).placeDao()

    private val categoryRepository = CategoryRepository.getCategoryRepository()
    private val checkedCategoryRepository = CheckedCategoryRepository.getCheckedCategoryRepository()
    private val placeRepository = PlaceRepository.getPlaceRepository()

    /**
     * These are lateinit, so reading either one before loadCategories or loadPlaces has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var categories: LiveData<List<PlaceCategory>>
    lateinit var places: LiveData<List<Place>>

    /**
     * The first read starts the load inside also, and the value arrives later through postValue,
     * so observers see nothing until the repository emits.
     */
    val checkedCategories: MutableLiveData<List<CheckedCategory>> by lazy {
        MutableLiveData<List<CheckedCategory>>().also {
            loadCheckedCategories()
        }
    }

    /**
     * This is filled the same way as checkedCategories: the first read triggers loadCategoryCount,
     * which posts the count once the stored categories are read.
     */
    val categoryCount: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>().also {
            loadCategoryCount()
        }
    }

    /**
     * The saved language is sent only if it is "cs" or "sk"; any other value, such as "en", falls
     * back to "de".
     */
    fun loadPlaces() {
        places = placeRepository.getPlacesLiveData(placeDao)

        val language = SharedPrefUtil.getSharedPref().readPreviousLang(getApplication())

        placeRepository.loadPlaces(
            if (language != "cs" && language != "sk") "de" else language
        ).subscribe(
            Consumer {
                // A response with any other status is dropped: nothing is inserted and the sync
                // time stays unchanged. Stream errors are only logged.
                if (it.status == BaseResponse.CODE_SUCCESS) {
                    insertLoadedPlacesIntoLocalDB(it.data)
                    SharedPrefUtil.getSharedPref().writePlaceSyncTime(
                        getApplication(),
                        TimeUtils.getUnixTimestamp()
                    )
                }
            },
            Consumer { Log.e(TAG, it.cause.toString()) }
        )
    }

    /**
     * This mirrors loadPlaces, but for categories, and it updates the category sync time instead
     * of the place one.
     */
    fun loadCategories() {
        categories = categoryRepository.getCategoriesLiveData(categoryDao)

        val language = SharedPrefUtil.getSharedPref().readPreviousLang(getApplication())

        categoryRepository.loadCategories(
            if (language != "cs" && language != "sk") "de" else language
        ).subscribe(
            Consumer {
                if (it.status == BaseResponse.CODE_SUCCESS) {
                    insertLoadedCategoriesIntoLocalDB(it.data)
                    SharedPrefUtil.getSharedPref().writeCategorySyncTime(
                        getApplication(),
                        TimeUtils.getUnixTimestamp()
                    )
                }
            },
            Consumer { Log.e(TAG, it.cause.toString()) }
        )
    }

    fun loadCheckedCategories() {
        // postValue hands the result to the main thread, so the callback may run on any thread.
        checkedCategoryRepository.loadCheckedCategories(checkedCategoryDao).subscribe(
            Consumer { checkedCategories.postValue(it.getAll()) },
            Consumer { Log.e(TAG, it.message) }
        )
    }

    fun loadCategoryCount() {
        categoryRepository.loadCategoriesFromRoom(categoryDao).subscribe(
            Consumer { categoryCount.postValue(it.getCount()) },
            Consumer { Log.e(TAG, it.message) }
        )
    }

    private fun insertLoadedCategoriesIntoLocalDB(newCategories: List<PlaceCategory>) {
        // Each category opens its own subscription and is inserted in that subscription's success
        // callback, so 5 categories give 5 subscriptions. Any value emitted by the repository is
        // ignored.
        for (category in newCategories) {
            // Insert each category separately.
            categoryRepository.insertCategoryIntoRoom(categoryDao).subscribe(
                Consumer { categoryDao.insert(category) },
                Consumer { Log.e(TAG, it.message) }
            )
        }
    }

    private fun insertLoadedPlacesIntoLocalDB(newPlaces: List<Place>) {
        // Unlike categories, this uses one subscription for all places, so an error logs once and
        // inserts none of them.
        placeRepository.insertPlaceIntoRoom(placeDao).subscribe(
            Consumer {
                for (place in newPlaces) {
                    placeDao.insert(place)
                }
            },
            Consumer { Log.e(TAG, it.message) }
        )
    }

    /**
     * Both deletions run on io and this returns only after they ran, so nothing fetched later is
     * wiped.
     */
    fun removeDatabaseContent() {
        placeRepository.deleteAll(placeDao).doOnSuccess { it.removeAll() }.blockingGet()
        categoryRepository.deleteAll(categoryDao).doOnSuccess { it.removeAll() }.blockingGet()
    }

    companion object {
        /**
         * This is the log tag for every error logged in this class.
         */
        private val TAG = MapViewModel::class.java.simpleName
    }
}
