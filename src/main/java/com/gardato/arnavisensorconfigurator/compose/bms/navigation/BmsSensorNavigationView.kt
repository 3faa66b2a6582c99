/*
 * Hosts the BMS sensor screens (main, settings, service, firmware) in one navigation graph that
 * starts on the main screen, and passes the same BmsSharedViewModel to each of them so they share
 * state. Settings, service and firmware switch between each other by replacing the top of the back
 * stack. A store-mode warning dialog is layered over whichever screen is showing, and a connection
 * to the given device starts once, when the composable first enters composition.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.gardato.arnavisensorconfigurator.compose.bms.firmware.BmsSensorFirmwareView
import com.gardato.arnavisensorconfigurator.compose.bms.main.BmsSensorMainView
import com.gardato.arnavisensorconfigurator.compose.bms.service.BmsSensorServiceView
import com.gardato.arnavisensorconfigurator.compose.bms.settings.BmsSensorSettingsView
import com.gardato.arnavisensorconfigurator.compose.dialog.WarningDialogView
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

@Composable
fun BmsSensorNavigationView(
    viewModel: BmsSharedViewModel = viewModel(),
    device: BleDeviceData? = null,
    onBackClick: () -> Unit = {},
) {
    val navController = rememberNavController()
    // Collecting with the lifecycle stops updates while the screen is not at least started, so the
    // dialog check reads the latest shared state only while visible.
    val uiState by viewModel.sharedUiState.collectAsStateWithLifecycle()
    // Plain remember, so the confirmation is lost on a configuration change and the warning can
    // reappear. The main screen's trailing callback resets it, which shows the dialog again if
    // modeValue is still 0.
    var storeModeConfirmed by remember { mutableStateOf(false) }

    Box {
        // Transitions are set to None, so screens switch instantly without animation.
        NavHost(
            navController = navController,
            startDestination = "deviceMain",
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
        ) {
            composable("deviceMain") {
                BmsSensorMainView(
                    viewModel = viewModel,
                    onBackClick = onBackClick,
                    onNavigateToSettings = { navController.navigate("deviceSettings") },
                    onNavigateToService = { navController.navigate("deviceService") },
                ) { storeModeConfirmed = false }
            }

            composable("deviceSettings") {
                BmsSensorSettingsView(
                    viewModel = viewModel,
                    onMainClick = {
                        navController.popBackStack("deviceMain", false)
                    },
                    onServiceClick = {
                        navController.popBackStack()
                        navController.navigate("deviceService")
                    },
                    onBackClick = onBackClick,
                )
            }

            composable("deviceService") {
                BmsSensorServiceView(
                    viewModel = viewModel,
                    onMainClick = {
                        navController.popBackStack("deviceMain", false)
                    },
                    onSettingsClick = {
                        navController.popBackStack()
                        navController.navigate("deviceSettings")
                    },
                    onBackClick = onBackClick,
                    onFirmwareClick = {
                        navController.popBackStack()
                        navController.navigate("deviceFirmware")
                    },
                )
            }

            composable("deviceFirmware") {
                BmsSensorFirmwareView(
                    viewModel = viewModel,
                    onMainClick = {
                        navController.popBackStack("deviceMain", false)
                    },
                    onSettingsClick = {
                        navController.popBackStack()
                        navController.navigate("deviceSettings")
                    },
                    onBackClick = {
                        navController.popBackStack()
                        navController.navigate("deviceService")
                    },
                )
            }
        }

        // Sensor is in store mode: warn until the user confirms
        if (uiState.modeValue == 0 && !storeModeConfirmed) {
            // Declared after NavHost inside the Box, so it draws on top of the current screen.
            WarningDialogView(
                "Датчик находится в режиме склад. Измерительная часть выключена.",
                onCloseEvent = { storeModeConfirmed = true },
            )
        }
    }

    // The Unit key runs this once per entry into composition. Recomposition or a later change of
    // device does not reconnect, and a null device skips connecting.
    LaunchedEffect(Unit) {
        if (device != null) viewModel.connect(device)
    }
    // Disabled, so it never intercepts back presses; those go to the NavHost or to other handlers.
    BackHandler(enabled = false, onBack = onBackClick)
}

/**
 * Uses the default view model and a null device, so the preview never connects.
 */
@Preview(showBackground = true)
@Composable
fun BmsSensorNavigationViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BmsSensorNavigationView()
    }
}
