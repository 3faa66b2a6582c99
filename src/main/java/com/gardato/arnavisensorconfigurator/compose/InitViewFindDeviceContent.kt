package com.gardato.arnavisensorconfigurator.compose

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.gardato.arnavisensorconfigurator.compose.findDevice.FindDeviceView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import kotlin.jvm.internal.Ref

/**
 * The chosen device travels through a shared Ref cell instead of a route argument. Sensor screens
 * such as BGS read selectedDevice.element when they compose. Each callback stores the device
 * before calling navigate, so the target screen finds it already set. Each device type maps to
 * its own fixed route.
 */
@Composable
fun findDeviceScreen(
    selectedDevice: Ref.ObjectRef<BleDeviceData?>,
    navController: NavHostController
) = FindDeviceView(
    onBrsClick = {
        selectedDevice.element = it
        navController.navigate("brsSensor")
    },
    onBtsClick = {
        selectedDevice.element = it
        navController.navigate("btsSensor")
    },
    onBlsClick = {
        selectedDevice.element = it
        navController.navigate("blsSensor")
    },
    onBasClick = {
        selectedDevice.element = it
        navController.navigate("basSensor")
    },
    onBmsClick = {
        selectedDevice.element = it
        navController.navigate("bmsSensor")
    },
    onBgsClick = {
        selectedDevice.element = it
        navController.navigate("bgsSensor")
    },
    onHlsClick = {
        selectedDevice.element = it
        navController.navigate("hlsSensor")
    }
)
