/*
 * Wraps navigation to the findDevice route in a callable object, so calling it returns to device
 * search.
 */
package com.gardato.arnavisensorconfigurator.compose

import androidx.navigation.NavHostController

private class InitViewFindDeviceNavigation(
    private val navController: NavHostController
) {
    operator fun invoke() {
        navController.navigate("findDevice") {
            popUpTo(0) { inclusive = true }
            launchSingleTop = true
        }
    }
}
