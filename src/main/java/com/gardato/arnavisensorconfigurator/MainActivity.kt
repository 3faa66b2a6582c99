package com.gardato.arnavisensorconfigurator

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.gardato.arnavisensorconfigurator.compose.InitView
import com.gardato.arnavisensorconfigurator.service.AppInfoService
import com.gardato.arnavisensorconfigurator.service.LocalStorageService
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Analytics are activated only in non-debug builds, so debug runs send no AppMetrica data.
        if (!AppInfoService.isDebug) {
            val config = AppMetricaConfig.newConfigBuilder(AppInfoService.appMetricaApiKey).build()
            AppMetrica.activate(this, config)
        }

        // Settings load before setContent, so they are in place before any UI is composed.
        LocalStorageService.loadSettings(this)

        setContent {
            ArnaviSensorConfiguratorTheme {
                Surface(
                    modifier = Modifier.Companion.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    InitView()
                }
            }
        }
    }

    // Pins the font scale so system font size settings don't affect the layout
    override fun attachBaseContext(newBase: Context) {
        // Working on a copy leaves the base context's configuration untouched, so only the context
        // handed to super gets the fixed scale.
        val newOverride = Configuration(newBase.resources.configuration)
        newOverride.fontScale = 1.0f
        super.attachBaseContext(newBase.createConfigurationContext(newOverride))
    }
}
