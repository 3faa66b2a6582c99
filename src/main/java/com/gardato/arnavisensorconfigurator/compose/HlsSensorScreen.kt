package com.gardato.arnavisensorconfigurator.compose

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.gardato.arnavisensorconfigurator.compose.hls.navigation.HlsSensorNavigationView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import kotlin.jvm.internal.Ref

/**
 * Content for the Hls sensor destination. Reading selectedDevice inside the body means each
 * composition sees the ref's current element.
 */
@Composable
fun hlsSensorScreen(
    selectedDevice: Ref.ObjectRef<BleDeviceData?>,
    navController: NavHostController
) {
    // The nested device is forwarded, so a null element becomes null via the safe call.
    HlsSensorNavigationView(
        device = selectedDevice.element?.device,
        onBackClick = HlsNavigateToFindDevice(
            navController
        )
    )
}
