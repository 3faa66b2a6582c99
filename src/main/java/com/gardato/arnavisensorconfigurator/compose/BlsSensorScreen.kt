package com.gardato.arnavisensorconfigurator.compose

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.gardato.arnavisensorconfigurator.compose.bls.navigation.BlsSensorNavigationView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import kotlin.jvm.internal.Ref

/**
 * Content for the Bls sensor destination. selectedDevice is read per composition, so later
 * assignments to its element are seen on the next call.
 */
@Composable
fun blsSensorScreen(
    selectedDevice: Ref.ObjectRef<BleDeviceData?>,
    navController: NavHostController
) {
    // Passes the element's device, so a null element gives null through the safe call.
    BlsSensorNavigationView(
        device = selectedDevice.element?.device,
        onBackClick = BlsNavigateToFindDevice(
            navController
        )
    )
}
