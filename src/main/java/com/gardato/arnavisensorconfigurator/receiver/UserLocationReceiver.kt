/*
 * Broadcast receiver that rechecks whether location is enabled whenever location providers change.
 * It reports the new state to the callback only when it differs from the last one reported.
 */
package com.gardato.arnavisensorconfigurator.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import com.gardato.arnavisensorconfigurator.service.UtilsService

class UserLocationReceiver(private val onLocationChanged: (Boolean) -> Unit) : BroadcastReceiver() {

    // Last reported state, so the callback only fires on an actual change
    private var lastLocationStatus: Boolean? = null

    override fun onReceive(context: Context, intent: Intent) {
        intent.let {
            if (it.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                val locationStatus = UtilsService.isLocationEnabled(context)

                // Because the field starts as null, the first providers broadcast always invokes
                // the callback, whatever the state.
                if (lastLocationStatus != locationStatus) {
                    lastLocationStatus = locationStatus

                    onLocationChanged.invoke(locationStatus)
                }
            }
        }
    }
}
