package com.gardato.arnavisensorconfigurator.compose

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.gardato.arnavisensorconfigurator.compose.bgs.navigation.BgsSensorNavigationView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import kotlin.jvm.internal.Ref

private class InitViewBgsSensorContent(
    private val selectedDevice: Ref.ObjectRef<BleDeviceData>,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) = BgsSensorNavigationView(
        device = selectedDevice.element?.device,
        onNavigateFindDevice = {
            navController.navigate("findDevice") {
                // popUpTo(0) with inclusive empties the whole back stack, so Back from findDevice
                // never returns here. launchSingleTop prevents a duplicate findDevice entry.
                popUpTo(0) { inclusive = true }
                launchSingleTop = true
            }
        }
    )
}
