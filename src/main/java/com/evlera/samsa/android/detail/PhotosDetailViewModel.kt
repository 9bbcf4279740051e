/*
 * Holds the list of places for the photo screen, loaded from the local database through the
 * repository. The first read of places creates the LiveData and starts the load. Each loaded list
 * is posted to observers.
 */
package com.evlera.samsa.android.detail

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.logic.db.PlaceDao
import com.evlera.samsa.android.logic.db.SamsaDatabase
import com.evlera.samsa.android.logic.repository.PlaceRepository

class PhotosDetailViewModel(application: Application) : AndroidViewModel(application) {
    private val placeDao: PlaceDao = SamsaDatabase.getDatabase(application).placeDao()
    private val placeRepository: PlaceRepository = PlaceRepository.getPlaceRepository()

    /**
     * The lazy initializer runs once per view model, so the load is started only on the first
     * access.
     */
    val places: MutableLiveData<List<Place>> by lazy {
        MutableLiveData<List<Place>>().also {
            loadOfflinePlaces()
        }
    }

    fun loadOfflinePlaces() {
        // postValue delivers on the main thread even if the result arrives on another thread. On
        // error, only a log entry is written and places receives no value.
        placeRepository.loadPlacesFromRoom(placeDao).subscribe({ placesDatabase ->
            places.postValue(placesDatabase.getAll())
        }
        ) { throwable -> Log.e(TAG, throwable.message) }
    }

    companion object {
        internal val TAG = PhotosDetailViewModel::class.java.simpleName
    }
}
