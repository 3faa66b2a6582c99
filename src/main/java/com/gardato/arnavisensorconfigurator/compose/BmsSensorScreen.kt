package com.gardato.arnavisensorconfigurator.compose

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.gardato.arnavisensorconfigurator.compose.bms.navigation.BmsSensorNavigationView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import kotlin.jvm.internal.Ref

/**
 * Content for the Bms sensor destination. selectedDevice is read on each invocation, so the view
 * gets whatever the ref holds then, not its value at construction.
 */
class BmsSensorScreen(
    private val selectedDevice: Ref.ObjectRef<BleDeviceData?>,
    private val navController: NavHostController
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        // Unlike the other sensor screens, this passes the whole BleDeviceData rather than its
        // device. A null element reaches the view as null, and device is always null.
        BmsSensorNavigationView(device = null, bleDeviceData = selectedDevice.element,
            navigateToAvailableDevice = BmsNavigateToFindDevice(
                navController
            ))
    }
}
