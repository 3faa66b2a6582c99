/*
 * Gets the device's location once through the fused location provider and stores it in a singleton
 * field that other code reads. requestUserLocation registers a high-accuracy update request. Its
 * callback saves the first non-null fix into userLocation and then unregisters itself. Until that
 * happens, readers see the default UserLocation(). The permission lint check is suppressed, so
 * callers must already hold location permission.
 */
package com.gardato.arnavisensorconfigurator.service

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.gardato.arnavisensorconfigurator.data.UserLocation

object UserLocationService {

    /**
     * Only the location callback writes this field, and it replaces the whole object on each
     * write.
     */
    var userLocation: UserLocation = UserLocation()
        private set

    @SuppressLint("MissingPermission")
    fun requestUserLocation(context: Context) {
        if(AppInfoService.isDebug) Log.i(AppInfoService.applicationId, "Requesting user location")
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        val locationRequest = LocationRequest.create().apply {
            priority = Priority.PRIORITY_HIGH_ACCURACY
            // These are milliseconds: updates are asked for every 10 s, and no more often than
            // every 5 s, until the first usable fix arrives.
            interval = 10000
            fastestInterval = 5000
        }
        fusedLocationClient.requestLocationUpdates(
            locationRequest,
            object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    super.onLocationResult(locationResult)
                    val lastLocation = locationResult.lastLocation
                    if (lastLocation != null) {
                        if(AppInfoService.isDebug) Log.i(AppInfoService.applicationId, "User location ${lastLocation.latitude},${locationResult.lastLocation!!.longitude}")
                        userLocation = UserLocation(lastLocation.latitude, lastLocation.longitude)
                        // Unregistering after the first non-null fix makes this a one-shot
                        // request, so later fixes never overwrite userLocation.
                        fusedLocationClient.removeLocationUpdates(this)
                    }
                    else {
                        // A null fix leaves the callback registered, so it keeps waiting for the
                        // next update.
                        if(AppInfoService.isDebug) Log.e(AppInfoService.applicationId, "User location is null")
                    }
                }
            },
            null
        )
    }

}
