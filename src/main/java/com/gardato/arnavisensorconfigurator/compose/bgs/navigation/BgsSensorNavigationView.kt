/*
 * Hosts in-screen navigation for a BGS sensor. The main, settings, service and firmware screens
 * all receive the same shared view model, so they read and change one connection and one set of
 * data. Screens move through callbacks that call the nav controller. Each switch between sibling
 * screens pops the current entry before pushing the next, so the back stack stays at the main
 * screen plus at most one other. The given device is connected once, when the host first enters
 * composition.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.navigation

import android.bluetooth.BluetoothDevice
import androidx.activity.compose.BackHandler
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.gardato.arnavisensorconfigurator.compose.bgs.firmware.BgsSensorFirmwareView
import com.gardato.arnavisensorconfigurator.compose.bgs.main.BgsSensorMainView
import com.gardato.arnavisensorconfigurator.compose.bgs.service.BgsSensorServiceView
import com.gardato.arnavisensorconfigurator.compose.bgs.settings.BgsSensorSettingsView
import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

/**
 * When no model is passed, viewModel() returns the instance held by the nearest
 * ViewModelStoreOwner, so recomposition reuses the same model.
 */
@Composable
fun BgsSensorNavigationView(model: BgsSharedViewModel = viewModel(),
                            device: BluetoothDevice? = null,
                            onBackClick: () -> Unit = {},) {

    // Remembered so the back stack survives recomposition. It is shared by every screen callback
    // below.
    val navController = rememberNavController()

    Box{
        // Both transitions are None, so screens swap at once with no animation.
        NavHost(navController = navController,
            startDestination = "deviceMain",
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },) {

            // The start destination, and the entry that every onMainClick pops back to.
            composable(route = "deviceMain") {
                BgsSensorMainView(
                    model = model,
                    onBackClick = onBackClick,
                    onSettingsClick = { navController.navigate(route = "deviceSettings") },
                    onServiceClick = { navController.navigate(route = "deviceService") },
                )
            }

            // Example: the stack is main, then service. Pressing settings pops service, giving
            // main, then pushes settings, giving main, settings.
            composable(route = "deviceSettings") {
                BgsSensorSettingsView(viewModel = model,
                    onMainClick = { navController.popBackStack(route = "deviceMain", inclusive = false) },
                    onServiceClick = { navController.popBackStack()
                                     navController.navigate(route = "deviceService")},
                    onBackClick = onBackClick
                )
            }
            composable(route = "deviceService") {
                BgsSensorServiceView(viewModel = model,
                    onMainClick = { navController.popBackStack(route = "deviceMain", inclusive = false) },
                    onSettingsClick = { navController.popBackStack()
                                      navController.navigate(route = "deviceSettings")},
                    onFirmwareClick = { navController.popBackStack()
                                      navController.navigate(route = "deviceFirmware")
                                      },
                    onBackClick = onBackClick
                )
            }

            // The firmware screen's back action returns to service with pop-then-navigate instead
            // of leaving through onBackClick.
            composable(route = "deviceFirmware") {
                BgsSensorFirmwareView(viewModel = model,
                    onMainClick = {navController.popBackStack(route = "deviceMain", inclusive = false)},
                    onSettingsClick = {navController.popBackStack()
                        navController.navigate(route = "deviceSettings")},
                    onBackClick = {navController.popBackStack()
                        navController.navigate(route = "deviceService")}
                )
            }
        }
    }

    // The Unit key runs this once per entry into composition. A null device, as in the preview,
    // skips connecting.
    LaunchedEffect(Unit){
        device?.let {
            model.connect(device)
        }
    }

    BackHandler(enabled = false) {  }
}

@Preview
@Composable
fun BgsSensorNavigationViewPreview(){
    // No device is passed, so the preview never calls connect.
    ArnaviSensorConfiguratorTheme {
        BgsSensorNavigationView()
    }
}
