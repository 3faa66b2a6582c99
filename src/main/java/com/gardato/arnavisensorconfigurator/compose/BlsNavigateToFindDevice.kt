/*
 * Back action that navigates to the findDevice route using BlsFindDeviceOptions, clearing earlier
 * entries.
 */
package com.gardato.arnavisensorconfigurator.compose

import androidx.navigation.NavHostController

class BlsNavigateToFindDevice(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("findDevice", BlsFindDeviceOptions)
    }
}
