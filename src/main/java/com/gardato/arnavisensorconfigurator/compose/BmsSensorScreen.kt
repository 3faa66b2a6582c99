package com.gardato.arnavisensorconfigurator.compose

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.gardato.arnavisensorconfigurator.compose.bms.navigation.BmsSensorNavigationView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import kotlin.jvm.internal.Ref

/**
 * Content for the Bms sensor destination. selectedDevice is read on each composition, so the view
 * gets whatever the ref holds then.
 */
@Composable
fun bmsSensorScreen(
    selectedDevice: Ref.ObjectRef<BleDeviceData?>,
    navController: NavHostController
) {
    // Unlike the other sensor screens, this passes the whole BleDeviceData rather than its
    // device. A null element reaches the view as null.
    BmsSensorNavigationView(device = selectedDevice.element,
        onBackClick = BmsNavigateToFindDevice(
            navController
        ))
}
