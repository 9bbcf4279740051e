/*
 * Holds the filter screen's state: the list of place categories and the categories the user has
 * checked, both read from the local Room database through the category repositories. Each LiveData
 * is created on its first read, and that read also starts its single load. Results arrive through
 * postValue, so they may come from a background thread. Checking or unchecking a category writes
 * or removes a row built from the category id only. Neither call refreshes checkedCategories, so
 * the list must be reloaded to show the change. Errors on every stream are only logged.
 */
package com.evlera.samsa.android.filter

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evlera.samsa.android.data.CheckedCategory
import com.evlera.samsa.android.data.PlaceCategory
import com.evlera.samsa.android.logic.db.PlaceDao
import com.evlera.samsa.android.logic.db.SamsaDatabase
import com.evlera.samsa.android.logic.repository.CategoryRepository
import com.evlera.samsa.android.logic.repository.CheckedCategoryRepository
import com.evlera.samsa.android.logic.repository.PlaceRepository
import com.evlera.samsa.android.map.MapViewModel
import io.reactivex.Single

class FilterViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * All three DAOs come from the same cached SamsaDatabase instance.
     */
    private val checkedCategoryDao = SamsaDatabase.getDatabase(application).checkedCategoryDao()
    private val checkedCategoryRepository = CheckedCategoryRepository.getCheckedCategoryRepository()
    private val categoryDao = SamsaDatabase.getDatabase(application).placeCategoryDao()
    private val categoryRepository = CategoryRepository.getCategoryRepository()
    private val placeDao = SamsaDatabase.getDatabase(application).placeDao()
    private val placeRepository = PlaceRepository.getPlaceRepository()

    /**
     * The first read of this property starts loadCheckedCategories. The value stays null until the
     * posted list arrives, and later reads reuse the same LiveData without reloading.
     */
    val checkedCategories : MutableLiveData<List<CheckedCategory>> by lazy {
        MutableLiveData<List<CheckedCategory>>().also {
            loadCheckedCategories()
        }
    }

    val categories : MutableLiveData<List<PlaceCategory>> by lazy {
        MutableLiveData<List<PlaceCategory>>().also {
            loadOfflineCategories()
        }
    }

    /**
     * Despite the name, this returns the place repository's Single over the place DAO unchanged,
     * so subscribers get the PlaceDao and run their own queries on it.
     */
    fun loadExistingCategories(): Single<PlaceDao> {
        return placeRepository.loadPlacesFromRoomSingle(placeDao)
    }

    fun loadOfflineCategories() {
        // The stream emits a DAO rather than data, so getAll runs inside the success callback, on
        // whichever thread the repository delivers on.
        categoryRepository.loadCategoriesFromRoom(categoryDao)
            .subscribe(
                {categoryDao ->
                    categories.postValue(categoryDao.getAll())
                },
                {error ->
                    Log.e(TAG, error.message)
                }
            )
    }

    fun loadCheckedCategories() {
        checkedCategoryRepository.loadCheckedCategories(checkedCategoryDao)
            .subscribe(
                {checkedCategoryDao ->
                    checkedCategories.postValue(checkedCategoryDao.getAll())
                },
                {error ->
                    Log.e(TAG, error.message)
                }
            )
    }

    /**
     * The insert runs only after the repository's stream succeeds. The REPLACE strategy means a
     * repeated key overwrites the row instead of failing.
     */
    fun setCategoryAsChecked(checkedCategory: CheckedCategory) {
        checkedCategoryRepository.insertCheckedCategory(checkedCategoryDao)
            .subscribe(
                {
                    this@FilterViewModel.checkedCategoryDao.insert(CheckedCategory(checkedCategory.id))
                },
                {error ->
                    Log.e(TAG, error.message)
                }
            )
    }

    /**
     * The delete runs only after the repository's stream succeeds. It removes a new
     * CheckedCategory built from the id, which Room matches on primary key; a key that is not
     * stored deletes nothing.
     */
    fun setCategoryAsNotChecked(checkedCategory: CheckedCategory) {
        checkedCategoryRepository.removeCheckedCategory(checkedCategoryDao)
            .subscribe(
                {
                    this@FilterViewModel.checkedCategoryDao.delete(CheckedCategory(checkedCategory.id))
                },
                {error ->
                    Log.e(TAG, error.message)
                }
            )
    }

    companion object {
        /**
         * The tag is taken from MapViewModel, so these errors are logged under that class's name.
         */
        private val TAG = MapViewModel::class.java.simpleName
    }
}
