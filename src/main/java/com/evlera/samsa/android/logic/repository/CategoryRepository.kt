/*
 * Supplies place categories from the server through SamsaAPI and from Room through a
 * PlaceCategoryDao that the caller passes in. The network Single makes its request on the IO
 * scheduler and delivers results on the Android main thread. The Room helpers emit only the DAO
 * itself, so the caller chains the actual queries after them. One shared instance comes from the
 * companion accessor.
 */
package com.evlera.samsa.android.logic.repository

import androidx.lifecycle.LiveData
import com.evlera.samsa.android.data.PlaceCategory
import com.evlera.samsa.android.logic.db.PlaceCategoryDao
import com.evlera.samsa.android.logic.rest.BaseResponse
import com.evlera.samsa.android.logic.rest.SamsaAPI
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CategoryRepository {

    fun loadCategories(lang: String): Single<BaseResponse<PlaceCategory>> {
        // The lang header carries the language, and last_sync keeps its default of 0.
        return SamsaAPI.apiSamsa.getPlaceCategories(lang = lang)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
    }

    // live-data
    fun getCategoriesLiveData(categoryDao: PlaceCategoryDao): LiveData<List<PlaceCategory>> {
        return categoryDao.getAllLiveData()
    }

    fun loadCategoriesFromRoom(categoryDao: PlaceCategoryDao): Observable<PlaceCategoryDao> {
        // Emits the DAO once and completes; because there is no observeOn, operators chained after
        // it stay on an IO thread, and disposal runs on the computation scheduler.
        return Observable.just(categoryDao)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.computation())
    }

    fun insertCategoryIntoRoom(categoryDao: PlaceCategoryDao): Observable<PlaceCategoryDao> {
        return Observable.just(categoryDao)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.computation())
    }

    fun deleteAll(categoryDao: PlaceCategoryDao): Maybe<PlaceCategoryDao> {
        return Maybe.just(categoryDao)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.computation())
    }

    companion object {
        private var categoryRepository: CategoryRepository? = null
        fun getCategoryRepository(): CategoryRepository {
            // Created on the first call; later calls return the same instance.
            if (categoryRepository == null) {
                categoryRepository = CategoryRepository()
            }
            return categoryRepository!!
        }
    }
}
