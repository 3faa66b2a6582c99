package com.gardato.arnavisensorconfigurator.compose.splash

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.gardato.arnavisensorconfigurator.compose.wave.WaveView

/**
 * The start screen: the app's label over the green wave. Once shown it calls onStart, which starts
 * the location-permission step; InitView leaves it when that step and the file import are done.
 */
@Composable
fun SplashView(onStart: () -> Unit) {
    val context = LocalContext.current
    LaunchedEffect(Unit) { onStart() }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        WaveView()
        Text(
            text = context.applicationInfo.loadLabel(context.packageManager).toString(),
            style = MaterialTheme.typography.headlineSmall
        )
    }
}
