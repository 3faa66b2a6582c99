/*
 * Shows the splash screen and gives it one action, a location permission request that passes on
 * both permission flags, the context and the launcher.
 */
package com.gardato.arnavisensorconfigurator.compose

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.gardato.arnavisensorconfigurator.compose.splash.SplashView

@Composable
fun splashScreen(
    isLocationPermissionsGranted: MutableState<Boolean>,
    context: Context,
    locationPermissionsLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    isLocationGranted: MutableState<Boolean>
) = SplashView {
    // The request runs only when SplashView calls this lambda, not while this function composes.
    requestLocationPermissions(
        isLocationPermissionsGranted,
        context,
        locationPermissionsLauncher,
        isLocationGranted
    )
}
