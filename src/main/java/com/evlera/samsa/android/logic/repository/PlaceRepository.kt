/*
 * Supplies places from the server through SamsaAPI and from Room through a PlaceDao passed in by
 * the caller. The network Single makes its request on the IO scheduler and delivers on the main
 * thread, and the LiveData comes straight from the DAO. The other helpers emit the DAO itself on
 * the IO scheduler as an Observable, Single or Maybe, so chained DAO calls run off the main
 * thread. One shared instance comes from the companion accessor.
 */
package com.evlera.samsa.android.logic.repository

import androidx.lifecycle.LiveData
import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.logic.db.PlaceDao
import com.evlera.samsa.android.logic.rest.BaseResponse
import com.evlera.samsa.android.logic.rest.SamsaAPI
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PlaceRepository {

    fun loadPlaces(lang: String): Single<BaseResponse<Place>> {
        // The lang header carries the language, and last_sync stays at its default of 0.
        return SamsaAPI.apiSamsa.getPlaces(lang = lang)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
    }

    // live-data
    fun getPlacesLiveData(placeDao: PlaceDao): LiveData<List<Place>> {
        return placeDao.getAllLiveData()
    }

    fun loadPlacesFromRoom(placeDao: PlaceDao): Observable<PlaceDao> {
        return Observable.just(placeDao)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.computation())
    }

    fun loadPlacesFromRoomSingle(placeDao: PlaceDao): Single<PlaceDao> {
        // Same as loadPlacesFromRoom but as a Single, for chains that expect exactly one value.
        return Single.just(placeDao)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.computation())
    }

    fun insertPlaceIntoRoom(placeDao: PlaceDao): Observable<PlaceDao> {
        return Observable.just(placeDao)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.computation())
    }

    fun deleteAll(placeDao: PlaceDao): Maybe<PlaceDao> {
        return Maybe.just(placeDao)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.computation())
    }

    companion object {
        private var placeRepository: PlaceRepository? = null
        fun getPlaceRepository(): PlaceRepository {
            if (placeRepository == null) {
                placeRepository = PlaceRepository()
            }
            return placeRepository!!
        }
    }
}
