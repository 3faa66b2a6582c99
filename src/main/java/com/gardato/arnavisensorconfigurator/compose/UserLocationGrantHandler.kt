/*
 * Returns a permission-result callback that requests the user location only when both the reported
 * grant and the shared permission flag are true.
 */
package com.gardato.arnavisensorconfigurator.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import com.gardato.arnavisensorconfigurator.service.UserLocationService

fun userLocationGrantHandler(
    isLocationPermissionsGranted: MutableState<Boolean>,
    context: Context
) = { isGranted: Boolean ->
    if (isGranted && isLocationPermissionsGranted.value) {
        UserLocationService.requestUserLocation(context)
    }
}
