package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationParallel

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

/**
 * Renders the screen full size with a filled rotation matrix and the parallel unit marked
 * connected, so the connected state can be checked in the preview.
 */
@PreviewLighDark
@Composable
fun BasSensorSettingsManualRotationParallelViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorSettingsManualRotationParallelView(
            modifier = Modifier.fillMaxSize(),
            filterBtnOnClick = {},
            rotationMatrixState = BasRotationMatrixState(
                georgetown = "aldh,fja,hfuldfh.dahfk"
            ),
            resetOnclick = {},
            sendBtnOnclick = {},
            onSettingsBtnClick = {},
            bleState = BasACData(
                bluetoothDeviceList = listOf(BluetoothDevices(
                    name = "example",
                    macAddress = "ebwfnbwekfbbowkfwe",
                    rssi = "-80.23",
                )),
                isACParallelConnected = true
            )
        )
    }
}

/**
 * Renders the same screen at a fixed 400dp square to check the layout in small space. The matrix
 * state and connection flag keep their defaults here.
 */
@PreviewLighDark
@Composable
fun BasSensorSettingsManualRotationParallelViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorSettingsManualRotationParallelView(
            modifier = Modifier.size(400.dp),
            rotationMatrixState = BasRotationMatrixState(),
            filterBtnOnClick = {},
            resetOnclick = {},
            sendBtnOnclick = {},
            onSettingsBtnClick = {},
            bleState = BasACData(
                bluetoothDeviceList = listOf(
                    BluetoothDevices(
                        name = "example", macAddress = "ebwfnbwekfbbowkfwe", rssi = "-80.23"
                    )
                )
            )
        )
    }
}
