/*
 * Turns Bluetooth adapter broadcasts and location-provider broadcasts into two callbacks. Each
 * callback gets the current on/off state read through UtilsService, and only when that state
 * differs from the last one this receiver reported.
 */
package com.gardato.arnavisensorconfigurator.receiver

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import com.gardato.arnavisensorconfigurator.service.UtilsService

class BluetoothLocationReceiver(
    private val onBluetoothChanged: (Boolean) -> Unit,
    private val onLocationChanged: (Boolean) -> Unit
) : BroadcastReceiver() {

    // Last reported states, so each callback only fires on an actual change
    private var lastBluetoothStatus: Boolean? = null
    /**
     * Null until the first matching broadcast, so that broadcast always reports, even if nothing
     * changed since registration.
     */
    private var lastLocationStatus: Boolean? = null

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        when (intent.action) {
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                val bluetoothStatus = UtilsService.isBluetoothEnabled(context)

                if (lastBluetoothStatus != bluetoothStatus) {
                    lastBluetoothStatus = bluetoothStatus

                    onBluetoothChanged.invoke(bluetoothStatus)
                }
            }

            // This broadcast can arrive without the overall state changing, and the comparison
            // below drops those repeats.
            LocationManager.PROVIDERS_CHANGED_ACTION -> {
                val locationStatus = UtilsService.isLocationEnabled(context)

                if (lastLocationStatus != locationStatus) {
                    lastLocationStatus = locationStatus

                    onLocationChanged.invoke(locationStatus)
                }
            }
        }
    }
}
