package com.gardato.arnavisensorconfigurator.compose

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import com.gardato.arnavisensorconfigurator.compose.splash.SplashView

/**
 * Passes the MutableState holders rather than their values, so whatever requestLocationPermissions
 * sets is seen by every reader of those states.
 */
private class InitViewSplashContent(
    private val isLocationPermissionsGranted: MutableState<Boolean>,
    private val context: Context,
    private val locationPermissionsLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val isLocationGranted: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) = SplashView {
        requestLocationPermissions(
            isLocationPermissionsGranted,
            context,
            locationPermissionsLauncher,
            isLocationGranted
        )
    }
}
