/*
 * Sends usage metrics as JSON POST requests to a fixed metrics endpoint without blocking the
 * caller. Each sendMetricData overload builds a MetricDataRequest, appends model, OS and app
 * version properties from AppInfoService, and launches a coroutine on the IO dispatcher that runs
 * the Retrofit call synchronously. IOExceptions from the call are printed and dropped. The
 * Retrofit instance and API proxy are created once, on first use of the object.
 */
package com.gardato.arnavisensorconfigurator.service

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

object MetricaService {

    internal interface MetricaApi {
        @POST("/api/v1/metric")
        fun sendMetric(@Body metricData: MetricDataRequest): Call<Void>
    }

    data class  MetricDataRequest (
        val name: String,
        val properties: List<MetricDataProperties>
    )

    data class MetricDataProperties(
        val name: String,
        val value: String
    )

    /**
     * Object properties initialise in declaration order, so this must stay above metricaApi, which
     * reads it.
     */
    private val client = getHttpClient()
    private val metricaApi = client.create(MetricaApi::class.java)

    /**
     * Example: sendMetricData("connect", "sensor", "x") posts name "connect" with four properties,
     * the given pair first, then modelVersion, osVersion and appVersion.
     */
    fun sendMetricData(name: String, propertyName: String, propertyValue: String) {
        val metric = MetricDataRequest(name, listOf(
            MetricDataProperties(propertyName, propertyValue),
            MetricDataProperties("modelVersion", AppInfoService.modelVersion),
            MetricDataProperties("osVersion", AppInfoService.osVersion),
            MetricDataProperties("appVersion", AppInfoService.appVersion)
        ))

        /**
         * The function returns before the request is sent, and the response status is never
         * checked.
         */
        CoroutineScope(Dispatchers.IO).launch {
            try {
                metricaApi.sendMetric(metric).execute()
            } catch (e: IOException) {
                println("Metric not sent: " + e.message)
            }
        }
    }

    /**
     * The caller's properties come first and the three version properties follow. An empty list
     * yields just those three.
     */
    fun sendMetricData(name: String, properties: List<MetricDataProperties>) {
        val propertiesList : List<MetricDataProperties> = properties.plus(
            listOf(
                MetricDataProperties("modelVersion", AppInfoService.modelVersion),
                MetricDataProperties("osVersion", AppInfoService.osVersion),
                MetricDataProperties("appVersion", AppInfoService.appVersion)
            )
        )

        val metric = MetricDataRequest(name, propertiesList)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                metricaApi.sendMetric(metric).execute()
            } catch (e: IOException) {
                println("Metric not sent: " + e.message)
            }
        }
    }

    /**
     * Builds the Retrofit instance with a 60-second read timeout, a URL-logging interceptor and
     * Jackson for the request body.
     */
    private fun getHttpClient(): Retrofit {
        val okHttpClientBuilder = OkHttpClient().newBuilder().apply {
            this.readTimeout(60, TimeUnit.SECONDS)
        }

        // log requests
        okHttpClientBuilder.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val originalRequest: Request = chain.request()
                println("Send metric to " + originalRequest.url)
                // The response is returned unchanged; only the request URL is logged.
                val response = chain.proceed(originalRequest)
                return response
            }
        })

        return Retrofit.Builder()
            .client(okHttpClientBuilder.build())
            .baseUrl("https://metrics.example")
            .addConverterFactory(JacksonConverterFactory.create())
            .build()
    }
}
