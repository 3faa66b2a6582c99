package com.gardato.arnavisensorconfigurator.compose

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.gardato.arnavisensorconfigurator.compose.bas.navigation.BasSensorNavigationView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import kotlin.jvm.internal.Ref

/**
 * Content for the Bas sensor destination. selectedDevice is dereferenced on every composition, so
 * it reflects the ref's current value.
 */
@Composable
fun basSensorScreen(
    selectedDevice: Ref.ObjectRef<BleDeviceData?>,
    navController: NavHostController
) {
    // Only the inner device is passed, so a null element yields null through the safe call.
    BasSensorNavigationView(
        device = selectedDevice.element?.device,
        onBackClick = BasNavigateToFindDevice(
            navController
        )
    )
}
