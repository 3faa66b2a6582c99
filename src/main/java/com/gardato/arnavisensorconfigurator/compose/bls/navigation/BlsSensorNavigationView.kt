/*
 * Hosts the BLS sensor screens in one navigation graph, and every screen receives the same
 * BlsSharedViewModel, so they all work on shared sensor state. The main screen is the start
 * destination and pushes settings, table or service. Moves between sibling screens pop the current
 * one before navigating, which keeps the back stack to main plus one screen. When a device is
 * supplied, connecting to it starts once after the first composition.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.navigation

import android.bluetooth.BluetoothDevice
import androidx.activity.compose.BackHandler
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.gardato.arnavisensorconfigurator.compose.bls.firmware.BlsSensorFirmwareView
import com.gardato.arnavisensorconfigurator.compose.bls.main.BlsSensorMainView
import com.gardato.arnavisensorconfigurator.compose.bls.service.BlsSensorServiceView
import com.gardato.arnavisensorconfigurator.compose.bls.settings.BlsSensorSettingsView
import com.gardato.arnavisensorconfigurator.compose.bls.table.BlsSensorTableView
import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

@Composable
fun BlsSensorNavigationView(
    viewModel: BlsSharedViewModel = viewModel(),
    device: BluetoothDevice? = null,
    onBackClick: () -> Unit = {},
) {
    // Remembered so the controller survives recomposition; every navigation lambda below captures
    // this one instance.
    val navController = rememberNavController()

    // Both transition factories return None, so screen changes happen without animation.
    NavHost(
        navController = navController,
        startDestination = "deviceMain",
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None }
    ) {
        composable("deviceMain") {
            BlsSensorMainView(viewModel = viewModel,
                onBackClick = onBackClick,
                onSettingsClick = { navController.navigate("deviceSettings") },
                onTableClick = { navController.navigate("deviceTable") },
                onServiceClick = { navController.navigate("deviceService") }
            )
        }
        composable("deviceSettings") {
            BlsSensorSettingsView(viewModel = viewModel,
                onMainClick = { navController.popBackStack("deviceMain", false) },
                onServiceClick = { navController.popBackStack(); navController.navigate("deviceService") },
                onTableClick = { navController.popBackStack(); navController.navigate("deviceTable") },
                onBackClick = onBackClick
            )
        }
        composable("deviceService") {
            BlsSensorServiceView(viewModel = viewModel,
                onMainClick = { navController.popBackStack("deviceMain", false) },
                onSettingsClick = { navController.popBackStack();navController.navigate("deviceSettings") },
                onFirmwareClick = {navController.popBackStack(); navController.navigate("deviceFirmware")},
                onTableClick = { navController.popBackStack();navController.navigate("deviceTable") },
                onBackClick = onBackClick
            )
        }
        composable("deviceFirmware") {
            BlsSensorFirmwareView(viewModel = viewModel,
                onMainClick = { navController.popBackStack("deviceMain", false) },
                onSettingsClick = { navController.popBackStack();navController.navigate("deviceSettings") },
                onTableClick = { navController.popBackStack();navController.navigate("deviceTable") },
                onBackClick = { navController.popBackStack();navController.navigate("deviceService") }
            )
        }
        composable("deviceTable") {
            BlsSensorTableView(viewModel = viewModel,
                onMainClick = { navController.popBackStack("deviceMain", false) },
                onSettingsClick = { navController.popBackStack();navController.navigate("deviceSettings") },
                onServiceClick = { navController.popBackStack();navController.navigate("deviceService") },
                onBackClick = onBackClick
            )
        }
    }

    // Because the key is Unit, this runs once while the composable stays in composition, so a
    // different device passed later does not trigger a new connect.
    LaunchedEffect(Unit) {
        // A null device, as in the preview, skips connecting entirely.
        device?.let {
            viewModel.connect(it)
        }
    }
    // With enabled set to false this handler never intercepts system back, so the NavHost's own
    // stack popping handles it.
    BackHandler(onBack = onBackClick, enabled = false)
}

@Preview(
    showSystemUi = true,
    showBackground = true,
    device = Devices.FOLDABLE,
)
@Composable
fun BlsSensorNavigationViewPreview(){
    ArnaviSensorConfiguratorTheme {
        // Uses only the defaults, so the preview gets a fresh view model and no device.
        BlsSensorNavigationView()
    }
}
