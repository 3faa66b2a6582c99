/*
 * Hosts a four-screen navigation graph for a BAS sensor, with every screen sharing the one
 * BasSharedViewModel passed in, and overlays a store-mode warning dialog driven by that model's
 * shared UI state. Main is the start screen. Settings, service and firmware replace each other by
 * popping the current entry before pushing the next, so these transitions keep the back stack at
 * main plus one screen. On first composition it connects to the given Bluetooth device, if there
 * is one.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.navigation

import android.bluetooth.BluetoothDevice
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.gardato.arnavisensorconfigurator.compose.bas.firmware.BasSensorFirmwareView
import com.gardato.arnavisensorconfigurator.compose.bas.main.BasSensorMainView
import com.gardato.arnavisensorconfigurator.compose.bas.service.BasSensorServiceView
import com.gardato.arnavisensorconfigurator.compose.bas.settings.BasSensorSettingsView
import com.gardato.arnavisensorconfigurator.compose.dialog.WarningDialogView
import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

@Composable
fun BasSensorNavigationView(viewModel: BasSharedViewModel = viewModel(), device: BluetoothDevice? = null, onBackClick: () -> Unit = {}) {
    val navController = rememberNavController()
    val state by viewModel.sharedUiState.collectAsStateWithLifecycle()
    // Remembered without keys, so the view model is asked only once while this composable stays in
    // composition; later changes to that setting are not seen here.
    val isDontShowManualSensor: Boolean = remember { viewModel.isDontShowManualSensor() }
    // Plain remember, not rememberSaveable, so a configuration change resets this to false and the
    // warning can show again.
    var storeModeDialogConfirmed by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart

    ) {
        // Both transitions are None, so screen switches are instant.
        NavHost(
            navController = navController,
            startDestination = "deviceMain",
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None }
        ) {
            composable("deviceMain") {
                BasSensorMainView(
                    viewModel = viewModel,
                    onBackClick = { onBackClick() },
                    onSettingsClick = { navController.navigate("deviceSettings") },
                    onServiceClick = { navController.navigate("deviceService") },
                    showStoreModeWarning = { storeModeDialogConfirmed = false }
                )
            }
            // Back from settings or service goes straight to the caller's onBackClick rather than
            // popping this graph's stack.
            composable("deviceSettings") {
                BasSensorSettingsView(
                    viewModel = viewModel,
                    onMainClick = {
                        navController.popBackStack("deviceMain", false)
                    },
                    onServiceClick = {
                        navController.popBackStack()
                        navController.navigate("deviceService")
                    },
                    onBackClick = { onBackClick() }
                )
            }
            // From service, settings and firmware each pop service before pushing, so the stack
            // becomes main plus the new screen.
            composable("deviceService") {
                BasSensorServiceView(
                    viewModel = viewModel,
                    onMainClick = {
                        navController.popBackStack("deviceMain", false)
                    },
                    onSettingsClick = {
                        navController.popBackStack()
                        navController.navigate("deviceSettings")
                    },
                    onFirmwareClick = {
                        navController.popBackStack()
                        navController.navigate("deviceFirmware")
                    },
                    onBackClick = { onBackClick() },
                )
            }
            // Back from firmware returns to service by swapping entries, not by leaving the graph.
            composable("deviceFirmware") {
                BasSensorFirmwareView(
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
        // True when both flags are equal. For example, setting true and isManualSensorShowed true
        // gives true, and both false also gives true. Setting true with isManualSensorShowed false
        // gives false.
        val dontShowManualSensorView = (isDontShowManualSensor && state.isManualSensorShowed)
                || (!isDontShowManualSensor && !state.isManualSensorShowed)
        // The store-mode warning appears only when detectionModeValue is 0 and the manual sensor
        // view is not shown. Once confirmed, it stays hidden until showStoreModeWarning clears the
        // flag.
        if (!state.isShowManualSensor && dontShowManualSensorView && state.detectionModeValue == 0 && !storeModeDialogConfirmed) {
            WarningDialogView(
                warningText = "Датчик находится в режиме склад. Измерительная часть выключена.",
                onCloseEvent = {
                    storeModeDialogConfirmed = true
                }
            )
        }

    }

    // Keyed on Unit, so this runs once when the composable enters composition. A different device
    // passed in later does not trigger a new connect.
    LaunchedEffect(Unit) {
        if (device != null) {
            viewModel.connect(device)
        }
    }

    BackHandler(enabled = false) {}

}


/**
 * Uses the defaults, so device is null, no connection is attempted, and the view model comes from
 * viewModel().
 */
@Composable
@Preview
fun BasSensorNavigationViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorNavigationView()
    }

}
