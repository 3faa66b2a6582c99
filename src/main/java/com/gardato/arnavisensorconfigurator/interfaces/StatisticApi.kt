package com.gardato.arnavisensorconfigurator.interfaces

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface StatisticApi {
    /**
     * The leading slash resolves against the base URL's host root, dropping any base path.
     * Retrofit omits null arguments from the query, so only ver is always sent, defaulting to 1.
     */
    @GET("/ble.php")
    fun sendData(
        @Query("ver") ver: String = "1",
        @Query("mac") mac: String? = null,
        @Query("bat") bat: String? = null,
        @Query("fws") fws: String? = null,
        @Query("mav") mav: String? = null,
        @Query("mos") mos: String? = null,
        @Query("mpv") mpv: String? = null,
        @Query("lal") lal: String? = null,
        @Query("cdt") cdt: String? = null,
        @Query("vo1") vo1: String? = null,
        @Query("vo2") vo2: String? = null,
        @Query("vo3") vo3: String? = null,
        @Query("vo4") vo4: String? = null,
        @Query("tow") tow: String? = null,
        @Query("cor") cor: String? = null,
        @Query("coc") coc: String? = null,
        @Query("coa") coa: String? = null,
        @Query("cof") cof: String? = null,
        @Query("coe") coe: String? = null,
        @Query("cop") cop: String? = null,
        @Query("cnt") cnt: String? = null,
        @Query("vof") vof: String? = null,
        @Query("err") err: String? = null,
        @Query("pos") pos: String? = null,
        @Query("lov") lov: String? = null,
        @Query("lol") lol: String? = null,
        @Query("com") com: String? = null
    ): Call<Void>
}
