/*
 * Hosts the BRS sensor screens in one NavHost that starts on the main screen and switches between
 * the settings, service and firmware screens with no enter or exit animation. Every screen gets
 * the same BrsSharedViewModel, so state held by the model on one screen is seen on the others. On
 * first composition the model is asked to connect to the given Bluetooth device, if there is one.
 * A BackHandler passes system back presses to onBackClick.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.navigation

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
import com.gardato.arnavisensorconfigurator.compose.brs.firmware.BrsSensorFirmwareView
import com.gardato.arnavisensorconfigurator.compose.brs.main.BrsSensorMainView
import com.gardato.arnavisensorconfigurator.compose.brs.service.BrsSensorServiceView
import com.gardato.arnavisensorconfigurator.compose.brs.settings.BrsSensorSettingsView
import com.gardato.arnavisensorconfigurator.sharedModel.BrsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

/**
 * View that manages navigation between the BRS sensor screens
 * */
@Composable
fun BrsSensorNavigationView(
    model: BrsSharedViewModel = viewModel(),
    device: BluetoothDevice? = null,
    onBackClick: () -> Unit = {}
) {
    // Remembered so the back stack survives recomposition; a fresh controller would drop the user
    // back to the start destination.
    val navController = rememberNavController()

    NavHost(
        navController = navController,
        startDestination = "deviceMain",
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None }
    ) {
        // Main only pushes settings or service on top of itself, so it remains the bottom entry
        // that the other screens pop back to.
        composable("deviceMain") {
            BrsSensorMainView(
                model,
                { onBackClick.invoke() },
                { navController.navigate("deviceSettings") },
                { navController.navigate("deviceService") }
            )
        }
        composable("deviceSettings") {
            BrsSensorSettingsView(
                model,
                {
                    // Pops back to main, which stays beneath every screen; the other switches pop
                    // the current screen before navigating, so they replace the top entry instead
                    // of stacking another one.
                    navController.popBackStack("deviceMain", false)
                },
                {
                    // With the stack main, settings this pop leaves main, and the navigate gives
                    // main, service.
                    navController.popBackStack()
                    navController.navigate("deviceService")
                },
                { onBackClick.invoke() }
            )
        }
        composable("deviceService") {
            BrsSensorServiceView(
                model,
                {
                    navController.popBackStack("deviceMain", false)
                },
                {
                    navController.popBackStack()
                    navController.navigate("deviceSettings")
                },
                { onBackClick.invoke() },
                {
                    // Firmware is only reached from service, and it replaces service rather than
                    // stacking above it.
                    navController.popBackStack()
                    navController.navigate("deviceFirmware")
                }
            )
        }
        composable("deviceFirmware") {
            BrsSensorFirmwareView(
                model,
                {
                    // With inclusive set to false, main itself stays on the stack as the new top
                    // entry.
                    navController.popBackStack("deviceMain", false)
                },
                {
                    navController.popBackStack()
                    navController.navigate("deviceSettings")
                },
                {
                    navController.popBackStack()
                    navController.navigate("deviceService")
                }
            )
        }
    }

    // Keyed on Unit, so it runs once when first composed; a different device passed on a later
    // recomposition does not trigger a new connect.
    LaunchedEffect(key1 = Unit) {
        if (device != null) {
            model.connect(device)
        }
    }

    BackHandler {
        onBackClick.invoke()
    }
}

/**
 * Uses the default view model and a null device, so no connection is attempted.
 */
@Preview(showBackground = true, name = "Brs Sensor Menu View")
@Composable
fun BrsSensorNavigationViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BrsSensorNavigationView()
    }
}
