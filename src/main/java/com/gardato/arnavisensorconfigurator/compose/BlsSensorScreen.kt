package com.gardato.arnavisensorconfigurator.compose

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.gardato.arnavisensorconfigurator.compose.bls.navigation.BlsSensorNavigationView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import kotlin.jvm.internal.Ref

/**
 * Content for the Bls sensor destination. selectedDevice is read per invocation, so later
 * assignments to its element are seen on the next call.
 */
class BlsSensorScreen(
    private val selectedDevice: Ref.ObjectRef<BleDeviceData?>,
    private val navController: NavHostController
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        // Passes the element's device, so a null element gives null through the safe call. device
        // is always null.
        BlsSensorNavigationView(
            device = null,
            bleDeviceData = selectedDevice.element?.device,
            navigateToAvailableDevice = BlsNavigateToFindDevice(
                navController
            )
        )
    }
}
