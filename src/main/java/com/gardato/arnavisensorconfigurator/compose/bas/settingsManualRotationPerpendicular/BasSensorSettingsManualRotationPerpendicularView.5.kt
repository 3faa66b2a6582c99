package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationPerpendicular

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

// Previews that render the manual rotation perpendicular view under the app theme.
@Preview
@Composable
fun BasSensorSettingsManualRotationPerpendicularViewPreview() {
    ArnaviSensorConfiguratorTheme {
        // Literal zero readings and an empty setting list mean the preview needs no connected
        // sensor.
        BasSensorSettingsManualRotationPerpendicularViewContent(
            isLoading = false,
            isConnected = true,
            angle = "",
            yaw = 0f,
            counterPulseNumber = 0f,
            selectedSystem = "",
            settingList = listOf()
        )
    }
}

/**
 * Same arguments as the preview above, but drawn with a background on the phone device profile to
 * check the layout at phone size.
 */
@Preview(showBackground = true, device = Devices.PHONE)
@Composable
fun BasSensorSettingsManualRotationPerpendicularViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorSettingsManualRotationPerpendicularViewContent(
            isLoading = false,
            isConnected = true,
            angle = "",
            yaw = 0f,
            counterPulseNumber = 0f,
            selectedSystem = "",
            settingList = listOf()
        )
    }
}
