/*
 * Back action that navigates to the findDevice route using BasFindDeviceOptions, clearing earlier
 * entries.
 */
package com.gardato.arnavisensorconfigurator.compose

import androidx.navigation.NavHostController

class BasNavigateToFindDevice(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("findDevice", BasFindDeviceOptions)
    }
}
