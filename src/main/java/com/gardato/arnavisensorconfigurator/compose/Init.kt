/*
 * Sets up the app's first screen: a navigation host that starts on a splash route, handles the
 * location permission step, and moves to device search. InitView holds the shared flags. The
 * permission path sets isLocationGranted, and a background load gets isAllFilesImported. An effect
 * keyed on both flags calls checkAllTasksCompleted, which navigates only once both are true. A
 * receiver for location provider changes is registered for as long as InitView stays in the
 * composition.
 */
package com.gardato.arnavisensorconfigurator.compose

import android.Manifest
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.gardato.arnavisensorconfigurator.data.BleDeviceData
import com.gardato.arnavisensorconfigurator.receiver.UserLocationReceiver
import com.gardato.arnavisensorconfigurator.service.UserLocationService
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

val LOCATION_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION
)

/**
 * Returns true only when every entry in LOCATION_PERMISSIONS is granted; with the single
 * fine-location entry this is that one check.
 */
fun haveLocationPermissions(context: Context): Boolean =
    LOCATION_PERMISSIONS.all {
        context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
    }

@Composable
fun InitView() {
    val context = LocalContext.current
    // Read once when first composed; later changes come from the launcher callback and the
    // receiver's handler.
    val isLocationPermissionsGranted = remember { mutableStateOf(haveLocationPermissions(context)) }
    val navController = rememberNavController()
    val isAllFilesImported = remember { mutableStateOf(false) }
    val isLocationGranted = remember { mutableStateOf(false) }

    val locationPermissionsLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>> =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            isLocationPermissionsGranted.value = result.values.all { it }

            if (isLocationPermissionsGranted.value && UtilsService.isLocationEnabled(context)) {
                UserLocationService.requestUserLocation(context)
            }
            // Set after any dialog result, granted or denied, so the splash can move on; this
            // change restarts the effect that checks both flags.
            isLocationGranted.value = true
        }
    // One holder for the chosen device: the list screen writes it, the sensor routes read it.
    val selectedDevice = remember { Ref.ObjectRef<BleDeviceData?>() }
    NavHost(
        navController = navController,
        startDestination = "splash",
        enterTransition = {
            EnterTransition.None
        },
        exitTransition = {
            ExitTransition.None
        }
    ) {
        composable("splash") {
            splashScreen(isLocationPermissionsGranted, context, locationPermissionsLauncher, isLocationGranted)
        }
        composable("findDevice") {
            findDeviceScreen(selectedDevice, navController)
        }
        composable("bgsSensor") {
            bgsSensorScreen(selectedDevice, navController)
        }
        composable("bmsSensor") {
            bmsSensorScreen(selectedDevice, navController)
        }
        composable("basSensor") {
            basSensorScreen(selectedDevice, navController)
        }
        composable("hlsSensor") {
            hlsSensorScreen(selectedDevice, navController)
        }
        composable("blsSensor") {
            blsSensorScreen(selectedDevice, navController)
        }
        composable("brsSensor") {
            brsSensorScreen(selectedDevice, navController)
        }
        // Passes a lambda rather than the holder, so the device is read from selectedDevice when
        // the lambda runs, not when the route is built.
        composable("btsSensor", content = initViewNavContent({ selectedDevice.element }, navController))
    }

    // Runs on first composition with both flags false, doing nothing, then again each time either
    // flag changes.
    LaunchedEffect(isLocationGranted.value, isAllFilesImported.value) {
        checkAllTasksCompleted(isAllFilesImported, isLocationGranted, navController)
    }

    LaunchedEffect(Unit) {
        // The load runs in a new IO scope that is not tied to the composition, so leaving InitView
        // does not cancel it; it gets the flag the effect above watches.
        CoroutineScope(Dispatchers.IO).launch {
            loadSensorFiles(context, isAllFilesImported)
        }
    }

    DisposableEffect(context) {
        val locationChangeReceiver = UserLocationReceiver(
            userLocationGrantHandler(
                isLocationPermissionsGranted,
                context
            )
        )
        val filter = IntentFilter().apply {
            addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        }

        // Registered on the same context the effect is keyed on, so onDispose removes the matching
        // receiver when the context changes or the view leaves.
        context.registerReceiver(locationChangeReceiver, filter)
        onDispose {
            context.unregisterReceiver(locationChangeReceiver)
        }
    }

}

/**
 * When the permission is already held, asks for the user's location only if location services are
 * on, then marks the step done. Otherwise it opens the system dialog, and the launcher callback in
 * InitView does the same work with the result.
 */
fun requestLocationPermissions(
    isLocationPermissionsGranted: MutableState<Boolean>,
    context: Context,
    locationPermissionsLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    isLocationGranted: MutableState<Boolean>
) {
    // Ask for the location permission, or fetch the location if it is already granted
    if (isLocationPermissionsGranted.value) {
        if (UtilsService.isLocationEnabled(context)) {
            UserLocationService.requestUserLocation(
                context
            )
        }
        isLocationGranted.value = true
    } else {
        locationPermissionsLauncher.launch(
            LOCATION_PERMISSIONS
        )
    }
}

private fun navigateToFindDevice(navController: NavHostController) {
    // launchSingleTop keeps repeated calls from stacking copies of findDevice, and popping splash
    // inclusively means Back cannot return to it.
    navController.navigate("findDevice") {
        launchSingleTop = true
        popUpTo("splash") {
            inclusive = true
        }
    }
}

@Preview(showBackground = true)
@Composable
fun InitViewPreview() {
    ArnaviSensorConfiguratorTheme {
        InitView()
    }
}

private fun checkAllTasksCompleted(
    isAllFilesImported: MutableState<Boolean>,
    isLocationGranted: MutableState<Boolean>,
    navController: NavHostController
) {
    // Both flags must be true. For example, with files loaded but no permission result yet,
    // nothing happens until isLocationGranted flips.
    if (isAllFilesImported.value && isLocationGranted.value) {
        navigateToFindDevice(navController)
    }
}
