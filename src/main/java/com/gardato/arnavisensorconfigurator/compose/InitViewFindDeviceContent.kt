package com.gardato.arnavisensorconfigurator.compose

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.gardato.arnavisensorconfigurator.compose.findDevice.FindDeviceView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import kotlin.jvm.internal.Ref

/**
 * The chosen device travels through a shared Ref cell instead of a route argument. Sensor screens
 * such as BGS read selectedDevice.element when they compose.
 */
private class InitViewFindDeviceContent(
    private val selectedDevice: Ref.ObjectRef<BleDeviceData>,
    private val navController: NavHostController
) {
    /**
     * Each callback stores the device before calling navigate, so the target screen finds it
     * already set. Each device type maps to its own fixed route.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) = FindDeviceView(
        onConnectBrsDevice = {
            selectedDevice.element = it
            navController.navigate("brsSensor")
        },
        onConnectBtsDevice = {
            selectedDevice.element = it
            navController.navigate("btsSensor")
        },
        onConnectBlsDevice = {
            selectedDevice.element = it
            navController.navigate("blsSensor")
        },
        onConnectBasDevice = {
            selectedDevice.element = it
            navController.navigate("basSensor")
        },
        onConnectBmsDevice = {
            selectedDevice.element = it
            navController.navigate("bmsSensor")
        },
        onConnectBgsDevice = {
            selectedDevice.element = it
            navController.navigate("bgsSensor")
        },
        onConnectHrsDevice = {
            selectedDevice.element = it
            navController.navigate("hlsSensor")
        }
    )
}
