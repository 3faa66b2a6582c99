package com.gardato.arnavisensorconfigurator.ui.theme

import androidx.compose.foundation.LocalIndication
import androidx.compose.material.ripple
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

@Composable
fun ArnaviSensorConfiguratorTheme(content: @Composable () -> Unit) {
    MaterialTheme {
        // material3 1.2.1 provides a ripple that the newer foundation's clickable refuses; the
        // node-based ripple takes its place.
        CompositionLocalProvider(LocalIndication provides ripple(), content = content)
    }
}
