/*
 * Retrofit definition of a single GET request to /ble.php that sends its arguments as query
 * parameters. Each parameter except ver defaults to null, and Retrofit leaves out null query
 * parameters, so callers pass only the fields they have.
 */
package com.gardato.arnavisensorconfigurator.interfaces

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface StatisticApi {
    /**
     * The leading slash makes the path resolve from the host root, which drops any path in the
     * base URL. The version is sent as "1" unless the caller overrides it. The returned Call does
     * nothing until it is executed or enqueued, and its Void type discards any response body.
     */
    @GET("/ble.php")
    fun sendData(
        @Query("ver") ver: String = "1",
        @Query("mac") mac: String? = null,
        @Query("bat") bat: String? = null,
        @Query("fws") fw: String? = null,
        @Query("mav") appVersion: String? = null,
        @Query("mos") osVersion: String? = null,
        @Query("mpv") modelVersion: String? = null,
        @Query("lal") location: String? = null,
        @Query("cdt") protocol: String? = null,
        @Query("vo1") value: String? = null,
        @Query("vo2") temp: String? = null,
        @Query("vo3") value2: String? = null,
        @Query("vo4") value3: String? = null,
        @Query("tow") workTime: String? = null,
        @Query("cor") resetCount: String? = null,
        @Query("coc") connectionsCount: String? = null,
        @Query("coa") passwordsCount: String? = null,
        @Query("cof") value4: String? = null,
        @Query("coe") value5: String? = null,
        @Query("cop") value6: String? = null,
        @Query("cnt") rawCounter: String? = null,
        @Query("vof") mode: String? = null,
        @Query("err") error: String? = null,
        @Query("pos") password: String? = null,
        @Query("lov") levels: String? = null,
        @Query("lol") litres: String? = null,
        @Query("com") comment: String? = null
    ): Call<Void>
}
