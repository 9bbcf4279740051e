/*
 * Supplies the detail screen with places read from the local Room database through the repository.
 * The places LiveData starts the load on first access, and the result of the DAO's getAll is
 * posted into it.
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

import io.reactivex.functions.Consumer

class PhotoDetailInfoViewModel(application: Application) : AndroidViewModel(application) {
    private val placeDao = SamsaDatabase.getDatabase(application).placeDao()
    private val placeRepository = PlaceRepository.getPlaceRepository()

    companion object {
        internal val TAG = PhotoDetailInfoViewModel::class.java.simpleName
    }

    val places: MutableLiveData<List<Place>> by lazy {
        MutableLiveData<List<Place>>().also {
            loadOfflinePlaces()
        }
    }

    fun loadOfflinePlaces() {
        // postValue lets the subscription deliver from any thread. A failure only logs its message
        // and leaves places unchanged.
        placeRepository.loadPlacesFromRoom (placeDao).subscribe(
            Consumer<PlaceDao> { this.places.postValue(it.getAll ()) },
            Consumer<Throwable> { Log.e(TAG, it.message) })
    }
}
