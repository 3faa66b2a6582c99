package com.gardato.arnavisensorconfigurator.service

import android.os.Build

object AppInfoService {
    val appVersion: String
        get() = "1.4.0(build 1772543120)-release"

    val applicationId: String
        get() = "com.gelios.configurator"

    val apiServerUrl: String
        get() = "https://api.sensor-stats.example"

    val appMetricaApiKey: String
        get() = "YOUR_APPMETRICA_API_KEY"

    val osVersion: String
        get() = "Android ${Build.VERSION.RELEASE}"

    val modelVersion: String
        get() = Build.MODEL

    val isDebug: Boolean
        get() = false
}
