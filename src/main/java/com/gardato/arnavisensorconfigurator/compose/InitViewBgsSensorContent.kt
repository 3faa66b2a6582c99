/*
 * Shows the BGS sensor screen for the device held in the shared Ref cell; its back action
 * navigates to the findDevice route.
 */
package com.gardato.arnavisensorconfigurator.compose

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.gardato.arnavisensorconfigurator.compose.bgs.navigation.BgsSensorNavigationView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import kotlin.jvm.internal.Ref

@Composable
fun bgsSensorScreen(
    selectedDevice: Ref.ObjectRef<BleDeviceData?>,
    navController: NavHostController
) = BgsSensorNavigationView(
    device = selectedDevice.element?.device,
    onBackClick = {
        navController.navigate("findDevice") {
            popUpTo(0) { inclusive = true }
            launchSingleTop = true
        }
    }
)
