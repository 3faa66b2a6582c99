/*
 * Hosts the Bluetooth sensor's main, settings, service and firmware screens in a Compose NavHost
 * that starts at main and has no enter or exit animations. All four screens get the same shared
 * view model, so state set on one screen is seen on the others. Each switch between screens either
 * pops back to the main entry or pops the current screen and then navigates, so the back stack
 * stays short. After the first composition, the shared model connects to the device if one was
 * passed.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.navigation

import android.bluetooth.BluetoothDevice
import androidx.activity.compose.BackHandler
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.gardato.arnavisensorconfigurator.compose.bts.firmware.BtsSensorFirmwareView
import com.gardato.arnavisensorconfigurator.compose.bts.main.BtsSensorMainView
import com.gardato.arnavisensorconfigurator.compose.bts.service.BtsSensorServiceView
import com.gardato.arnavisensorconfigurator.compose.bts.settings.BtsSensorSettingsView
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

@Composable
fun BtsSensorNavigationView(
    viewModel: BtsSharedViewModel = viewModel(),
    device: BluetoothDevice? = null,
    onBackClick: () -> Unit = {},
) {
    // Remembered across recompositions; every navigation lambda below captures this one
    // controller.
    val navController = rememberNavController()

    NavHost(
        navController = navController,
        startDestination = "deviceMain",
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },

    ) {
        composable("deviceMain") {
            BtsSensorMainView(
                model = viewModel,
                onBackClick = { onBackClick() },
                onSettings = { navController.navigate("deviceSettings") },
                onService = { navController.navigate("deviceService") }
            )
        }
        composable("deviceSettings") {

            // Main pops back to the main entry; the other switches pop this screen before
            // navigating, so switching between screens does not grow the back stack.
            val onMain: () -> Unit = {
                navController.popBackStack("deviceMain", false)
            }
            val onService: () -> Unit = {
                navController.popBackStack()
                navController.navigate("deviceService")
            }

            BtsSensorSettingsView(
                viewModel = viewModel,
                onMainClick = onMain,
                onServiceClick = onService,
                onBackClick = { onBackClick() }
            )
        }

        composable("deviceService") {

            // Passing false keeps the main entry and removes only the entries above it, so main is
            // shown again without being recreated.
            val onMain: () -> Unit = {
                navController.popBackStack("deviceMain", false)
            }
            val onSettings: () -> Unit = {
                navController.popBackStack()
                navController.navigate("deviceSettings")
            }


            // Firmware is reached by replacing service rather than stacking on top of it, so the
            // stack holds main and firmware.
            BtsSensorServiceView(
                viewModel = viewModel,
                onMainClick = onMain,
                onSettingsClick = onSettings,
                onBackClick = { onBackClick() },
                onFirmwareClick = {
                    navController.popBackStack()
                    navController.navigate("deviceFirmware")
                }
            )
        }

        composable("deviceFirmware") {

            // The firmware screen gets no outer back callback: its back action is this lambda,
            // which replaces firmware with service and stays inside the device screens.
            val onService: () -> Unit = {
                navController.popBackStack()
                navController.navigate("deviceService")
            }
            val onSettings: () -> Unit = {
                navController.popBackStack()
                navController.navigate("deviceSettings")
            }
            val onMain: () -> Unit = {
                navController.popBackStack("deviceMain", false)
            }


            BtsSensorFirmwareView(
                viewModel = viewModel,
                onMainClick = onMain,
                onSettingsClick = onSettings,
                onBackClick = onService
            )
        }

    }

    // Keyed on Unit, so this runs once when first composed; a different device passed later does
    // not trigger a new connect. A null device, as in the preview, skips the connection.
    LaunchedEffect(Unit ) {
        device?.let {
            viewModel.connect(it)
        }
    }

    // While enabled is false this handler never runs, so system back is handled by the navigation
    // host and the activity, not by onBackClick.
    BackHandler(enabled = false) {
        onBackClick()
    }
}

@Composable
@Preview(showBackground = true)
fun BtsSensorNavigationViewPreview() {
    // Uses the default view model and a null device, so no connection is made.
    ArnaviSensorConfiguratorTheme {
        BtsSensorNavigationView()
    }
}
