package com.gardato.arnavisensorconfigurator.compose

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.gardato.arnavisensorconfigurator.compose.brs.navigation.BrsSensorNavigationView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import kotlin.jvm.internal.Ref

/**
 * Content for the Brs sensor destination. selectedDevice is dereferenced at each composition, so
 * the view sees the ref's current element.
 */
@Composable
fun brsSensorScreen(
    selectedDevice: Ref.ObjectRef<BleDeviceData?>,
    navController: NavHostController
) {
    // Forwards only the element's device, and a null element yields null through the safe
    // call.
    BrsSensorNavigationView(
        device = selectedDevice.element?.device,
        onBackClick = BrsNavigateToFindDevice(
            navController
        )
    )
}
