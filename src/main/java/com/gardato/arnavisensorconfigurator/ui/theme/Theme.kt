package com.gardato.arnavisensorconfigurator.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun ArnaviSensorConfiguratorTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
