/*
 * Exposes the places and place categories stored in the local Room database as LiveData. Each
 * LiveData is created on first read, and creating it starts a load that subscribes to a repository
 * call and posts dao.getAll() from the DAO it emits. Load failures are logged and leave the
 * current value as it was.
 */
package com.evlera.samsa.android.detail

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.data.PlaceCategory
import com.evlera.samsa.android.logic.db.PlaceCategoryDao
import com.evlera.samsa.android.logic.db.PlaceDao
import com.evlera.samsa.android.logic.db.SamsaDatabase
import com.evlera.samsa.android.logic.repository.CategoryRepository
import com.evlera.samsa.android.logic.repository.PlaceRepository

class PlaceDetailViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Nothing is read until something first accesses places; that first access starts
     * loadOfflinePlaces, so an observer gets data without calling a load method itself.
     */
    val places: MutableLiveData<List<Place>> by lazy {
        MutableLiveData<List<Place>>().also {
            loadOfflinePlaces()
        }
    }
    /**
     * Works like places: the first read of categories starts loadOfflineCategories.
     */
    val categories: MutableLiveData<List<PlaceCategory>> by lazy {
        MutableLiveData<List<PlaceCategory>>().also {
            loadOfflineCategories()
        }
    }

    /**
     * These DAOs are declared after the lazy LiveData fields. That order works because the lazy
     * blocks run after construction has set them, so reading places or categories from inside the
     * constructor would break it.
     */
    private val placeDao: PlaceDao = SamsaDatabase.getDatabase(application).placeDao()
    private val categoryDao: PlaceCategoryDao = SamsaDatabase.getDatabase(application).placeCategoryDao()

    private val categoryRepository = CategoryRepository.getCategoryRepository()
    private val placeRepository = PlaceRepository.getPlaceRepository()

    fun loadOfflinePlaces() {
        // postValue is used because the callback may run off the main thread. On error the failure
        // is only logged and places keeps its previous value.
        placeRepository.loadPlacesFromRoom(placeDao)
                .subscribe(
                        { dao: PlaceDao -> places.postValue(dao.getAll()) },
                        { error: Throwable -> Log.e(TAG, error.message) }
                )
    }

    /**
     * Mirrors loadOfflinePlaces but for categories: a failure is only logged and categories keeps
     * its last posted list.
     */
    fun loadOfflineCategories() {
        categoryRepository.loadCategoriesFromRoom(categoryDao = categoryDao)
                .subscribe(
                        { dao: PlaceCategoryDao -> categories.postValue(dao.getAll()) },
                        { error: Throwable -> Log.e(TAG, error.message) }
                )
    }

    companion object {
        private val TAG = PlaceDetailViewModel::class.java.simpleName
    }
}
