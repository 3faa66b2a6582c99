/*
 * Builds the Retrofit instance behind AnalyticsDataService's requests. A new one is built on every
 * getHttpClient call, so each call reads the current apiServerUrl and isDebug. Bodies are
 * converted with Jackson.
 */
package com.gardato.arnavisensorconfigurator.service

import java.util.concurrent.TimeUnit

import com.gardato.arnavisensorconfigurator.service.AppInfoService.apiServerUrl
import com.gardato.arnavisensorconfigurator.service.AppInfoService.isDebug

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

class HttpClient {
    fun getHttpClient() : Retrofit  {
        val httpClient = OkHttpClient()
            .newBuilder()
            .readTimeout(60, TimeUnit.SECONDS)

        // In debug builds, each request's URL is printed to standard output before it is sent, and
        // the request passes on unchanged.
        if(isDebug) {
            httpClient.addInterceptor(LogInterceptor())
        }

        val client = httpClient.build()

        val retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl(apiServerUrl)
            .addConverterFactory(JacksonConverterFactory.create())
            .build()

        return retrofit
    }

    private class LogInterceptor: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val req = chain.request()
            println("Outgoing request to ${req.url}")
            return chain.proceed(req)
        }
    }
}
