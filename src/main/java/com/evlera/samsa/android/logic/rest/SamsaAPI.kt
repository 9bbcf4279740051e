/*
 * Declares the Retrofit endpoints for categories and places and builds one shared client for them.
 * Each call sends the language as a header and a last_sync query that defaults to 0, and returns
 * an RxJava Single of the parsed BaseResponse. The client is built lazily on first use of
 * apiSamsa, with a lenient Gson converter and the RxJava 2 call adapter.
 */
package com.evlera.samsa.android.logic.rest

import com.evlera.samsa.android.data.Place
import com.evlera.samsa.android.data.PlaceCategory
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface SamsaAPI {
    @GET("categories")
    fun getPlaceCategories(
        @Query("last_sync") timestamp: Long = 0L,
        @Header("lang") lang: String
    ): Single<BaseResponse<PlaceCategory>>

    @GET("places")
    fun getPlaces(
        @Query("last_sync") timestamp: Long = 0L,
        @Header("lang") lang: String
    ): Single<BaseResponse<Place>>

    companion object {
        val apiSamsa: SamsaAPI by lazy {
            val gson = GsonBuilder().setLenient().create()
            val retrofit = Retrofit.Builder()
                // The samsa.api.url setting points the app at another server (the stand-in in runs and tests).
                .baseUrl(System.getProperty("samsa.api.url", "https://service.example/api/v1/")!!)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
            retrofit.create(SamsaAPI::class.java)
        }
    }
}
