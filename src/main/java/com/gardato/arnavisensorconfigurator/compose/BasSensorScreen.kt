package com.gardato.arnavisensorconfigurator.compose

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.gardato.arnavisensorconfigurator.compose.bas.navigation.BasSensorNavigationView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import kotlin.jvm.internal.Ref

/**
 * Content for the Bas sensor destination. selectedDevice is dereferenced on every invocation, so
 * it reflects the ref's current value rather than the one captured at construction.
 */
class BasSensorScreen(
    private val selectedDevice: Ref.ObjectRef<BleDeviceData?>,
    private val navController: NavHostController
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        // Only the inner device is passed, so a null element yields null through the safe call.
        // device is always null here.
        BasSensorNavigationView(
            device = null,
            bleDeviceData = selectedDevice.element?.device,
            navigateToAvailableDevice = BasNavigateToFindDevice(
                navController
            )
        )
    }
}
