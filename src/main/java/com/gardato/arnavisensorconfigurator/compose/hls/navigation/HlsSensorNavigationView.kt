/*
 * Shows the sensor's screens (main, settings, service, firmware, table) in one NavHost, and every
 * screen gets the same HlsSharedViewModel, so they all share one state. Navigation starts at
 * "deviceMain". Main pushes the other screens on top of itself. Moves between the other screens
 * pop the current screen before navigating, so the stack holds main under just one other screen.
 * On first composition the view connects to the given device if one was passed, and system back
 * calls onBackClick.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.navigation

import android.bluetooth.BluetoothDevice
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.gardato.arnavisensorconfigurator.compose.hls.firmware.HlsSensorFirmwareView
import com.gardato.arnavisensorconfigurator.compose.hls.main.HlsSensorMainView
import com.gardato.arnavisensorconfigurator.compose.hls.service.HlsSensorServiceView
import com.gardato.arnavisensorconfigurator.compose.hls.settings.HlsSensorSettingsView
import com.gardato.arnavisensorconfigurator.compose.hls.table.HlsSensorTableView
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

// Navigation manager screen which shows different possible screens
// when the user is interacting with ArNavi Sensor.
@Composable
fun HlsSensorNavigationView(
    model: HlsSharedViewModel = viewModel(),
    device: BluetoothDevice? = null,
    onBackClick: () -> Unit = {},
) {
    val navController = rememberNavController()

    // Remove transition animations
    val enterTransitionNone: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = { EnterTransition.None }
    // Both lambdas return None, so screens switch instantly instead of animating.
    val exitTransitionNone: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = { ExitTransition.None }

    // Define functions to handle navigation events
    val onMainFromSettings: () -> Unit = {
        navController.popBackStack("deviceMain", false)
    }

    // Each handler pops the current screen and then navigates, which replaces it instead of
    // stacking it, so going settings→service→table leaves no trail behind. The "deviceMain"
    // handler above pops with inclusive set to false, which clears everything above main but keeps
    // main itself.
    val onSettingsFromOther = {
        navController.popBackStack()
        navController.navigate("deviceSettings")
    }

    val onServiceFromSettings = {
        navController.popBackStack()
        navController.navigate("deviceService")
    }

    val onTableFromSettings = {
        navController.popBackStack()
        navController.navigate("deviceTable")
    }

    val onFirmwareFromService = {
        navController.popBackStack()
        navController.navigate("deviceFirmware")
    }

    NavHost(
        navController = navController,
        startDestination = "deviceMain",
        enterTransition = enterTransitionNone,
        exitTransition = exitTransitionNone,
    ) {
        composable("deviceMain") {
            // These arguments are positional and must follow HlsSensorMainView's parameter order.
            // Main pushes without popping, so it stays at the bottom of the stack.
            HlsSensorMainView(
                model,
                onBackClick,
                { navController.navigate("deviceSettings") },
                { navController.navigate("deviceTable") },
                { navController.navigate("deviceService") }
            )
        }
        composable("deviceSettings") {
            HlsSensorSettingsView(
                model,
                onMainFromSettings,
                onServiceFromSettings,
                onTableFromSettings,
                onBackClick
            )
        }
        composable("deviceService") {
            // Service is the only screen given a route to firmware.
            HlsSensorServiceView(
                model,
                onMainFromSettings,
                onSettingsFromOther,
                onTableFromSettings,
                onBackClick,
                onFirmwareFromService
            )
        }
        composable("deviceFirmware") {
            // Firmware gets no onBackClick, and its last callback goes back to service.
            HlsSensorFirmwareView(
                model,
                onMainFromSettings,
                onSettingsFromOther,
                onTableFromSettings,
                onServiceFromSettings
            )
        }
        composable("deviceTable") {
            HlsSensorTableView(
                model,
                onMainFromSettings,
                onSettingsFromOther,
                onServiceFromSettings,
                onBackClick
            )
        }
    }

    // Connect to the given device once, on first composition
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once while the view stays composed, and a later change of
        // device does not reconnect. A null device skips connecting.
        if (device != null) model.connect(device)
    }

    BackHandler {
        // Sends system back to onBackClick on every screen, instead of leaving it to the
        // navigation stack.
        onBackClick()
    }
}

@Preview
@Composable
fun HlsSensorNavigationViewPreview() {
    // The preview shows only the empty theme, without the navigation host.
    ArnaviSensorConfiguratorTheme {

    }
}
