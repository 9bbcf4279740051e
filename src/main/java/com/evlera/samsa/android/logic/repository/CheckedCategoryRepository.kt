/*
 * Wraps a CheckedCategoryDao in a one-item RxJava stream subscribed on the IO scheduler, so DAO
 * work the caller chains onto it runs off the main thread. The three methods build identical
 * streams and differ only in name. Disposal moves to the computation scheduler, and one shared
 * instance comes from the companion accessor.
 */
package com.evlera.samsa.android.logic.repository

import com.evlera.samsa.android.logic.db.CheckedCategoryDao
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class CheckedCategoryRepository {

    fun loadCheckedCategories(checkedCategoryDao: CheckedCategoryDao): Observable<CheckedCategoryDao> {
        return Observable.just(checkedCategoryDao)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.computation())
    }

    fun insertCheckedCategory(checkedCategoryDao: CheckedCategoryDao): Observable<CheckedCategoryDao> {
        return Observable.just(checkedCategoryDao)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.computation())
    }

    fun removeCheckedCategory(checkedCategoryDao: CheckedCategoryDao): Observable<CheckedCategoryDao> {
        return Observable.just(checkedCategoryDao)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.computation())
    }

    companion object {
        private var checkedCategoryRepository: CheckedCategoryRepository? = null
        fun getCheckedCategoryRepository(): CheckedCategoryRepository {
            // Built on the first call, then reused.
            if (checkedCategoryRepository == null) {
                checkedCategoryRepository =
                    CheckedCategoryRepository()
            }
            return checkedCategoryRepository!!
        }
    }
}
