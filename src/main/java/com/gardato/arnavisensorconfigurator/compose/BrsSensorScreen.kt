package com.gardato.arnavisensorconfigurator.compose

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.gardato.arnavisensorconfigurator.compose.brs.navigation.BrsSensorNavigationView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import kotlin.jvm.internal.Ref

/**
 * Content for the Brs sensor destination. selectedDevice is dereferenced at each invocation, so
 * the view sees the ref's current element, not the value at construction.
 */
class BrsSensorScreen(
    private val selectedDevice: Ref.ObjectRef<BleDeviceData?>,
    private val navController: NavHostController
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        // Forwards only the element's device, and a null element yields null through the safe
        // call. device is always null here.
        BrsSensorNavigationView(
            device = null,
            bleDeviceData = selectedDevice.element?.device,
            navigateToAvailableDevice = BrsNavigateToFindDevice(
                navController
            )
        )

    }
}
