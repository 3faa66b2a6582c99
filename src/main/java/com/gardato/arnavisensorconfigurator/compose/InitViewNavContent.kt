/*
 * Builds the destination content showing BtsSensorNavigationView for the selected device, whose
 * callback navigates back to device search.
 */
package com.gardato.arnavisensorconfigurator.compose

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.gardato.arnavisensorconfigurator.compose.bts.navigation.BtsSensorNavigationView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData

/**
 * selectedDevice is invoked on each composition, so a later selection is seen, and a null
 * selection passes a null device.
 */
fun initViewNavContent(
    selectedDevice: () -> BleDeviceData?,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    BtsSensorNavigationView(
        device = selectedDevice()?.device
    ) {
        // Go back to device search, clearing the whole back stack
        navController.navigate("findDevice") {
            popUpTo(0) { inclusive = true }
            launchSingleTop = true
        }
    }
}
