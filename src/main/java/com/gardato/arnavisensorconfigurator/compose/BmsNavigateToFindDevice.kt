package com.gardato.arnavisensorconfigurator.compose

import androidx.navigation.NavHostController

/**
 * Handed to the BMS view as its callback, this navigates to findDevice with
 * navigateToFindDeviceOptions, as its Bas/Bls/Brs/Hls twins do with theirs.
 */
class BmsNavigateToFindDevice(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("findDevice", navigateToFindDeviceOptions)
    }
}
