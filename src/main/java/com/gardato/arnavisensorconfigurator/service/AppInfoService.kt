package com.gardato.arnavisensorconfigurator.service

import android.os.Build

object AppInfoService {
    val appVersion: String
        get() = "1.4.0(build 1772543120)-release"

    val applicationId: String
        get() = "com.gelios.configurator"

    // A setting: runs and tests point it at a statistics server of their own; the given URL is the default.
    var apiServerUrl: String = "https://api.sensor-stats.example"

    val appMetricaApiKey: String
        get() = "YOUR_APPMETRICA_API_KEY"

    val osVersion: String
        get() = "Android ${Build.VERSION.RELEASE}"

    val modelVersion: String
        get() = Build.MODEL

    val isDebug: Boolean
        get() = false
}
