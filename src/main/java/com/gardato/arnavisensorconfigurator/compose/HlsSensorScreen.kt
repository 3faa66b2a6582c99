package com.gardato.arnavisensorconfigurator.compose

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.gardato.arnavisensorconfigurator.compose.hls.navigation.HlsSensorNavigationView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import kotlin.jvm.internal.Ref

/**
 * Content for the Hls sensor destination. Reading selectedDevice inside invoke means each call
 * sees the ref's current element, not the one present when this object was built.
 */
class HlsSensorScreen(
    private val selectedDevice: Ref.ObjectRef<BleDeviceData?>,
    private val navController: NavHostController
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {

        // The nested device is forwarded, so a null element becomes null via the safe call. device
        // is always passed as null.
        HlsSensorNavigationView(
            device = null,
            bleDeviceData = selectedDevice.element?.device,
            navigateToAvailableDevice = HlsNavigateToFindDevice(
                navController
            )
        )

    }
}
