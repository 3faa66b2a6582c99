package com.gardato.arnavisensorconfigurator.compose.hls.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

@Preview
@Composable
fun HlsSensorSettingsViewPreview() {
    // The app theme wraps each preview so it renders with the app's styling.
    ArnaviSensorConfiguratorTheme {
        HlsSensorSettingsView()
    }
}

@Preview
@Composable
fun HlsSensorSettingsViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        // Fixed 500 by 500 dp checks the small layout; the big preview uses 1000 dp.
        HlsSensorSettingsView(
            size = DpSize(500.dp, 500.dp)
        )
    }
}

@Preview
@Composable
fun HlsSensorSettingsViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        HlsSensorSettingsView(
            size = DpSize(1000.dp, 1000.dp)
        )
    }
}
