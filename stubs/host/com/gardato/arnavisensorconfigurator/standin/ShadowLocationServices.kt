// Stand-in for Google Play services' fused location provider, which isn't here: a Robolectric shadow of
// LocationServices (registered for all tests in robolectric.properties) whose client answers a location
// request with the GPS location that the application's LocationManager holds (one location service per
// process, as on a device), then with each new one, until the callback is removed.
// Tests: shadowOf(locationManager).simulateLocation(location), then idle the looper.
package com.gardato.arnavisensorconfigurator.standin

import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = FusedLocationStandIn(context)
    }
}

// The client's other members are not used by the app.
private val unsupported = Proxy.newProxyInstance(
    FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)
) { _, method, _ -> throw UnsupportedOperationException(method.name) } as FusedLocationProviderClient

class FusedLocationStandIn(context: Context) : FusedLocationProviderClient by unsupported {
    private val locationManager = context.applicationContext.getSystemService(LocationManager::class.java)!!
    private val listeners = mutableMapOf<LocationCallback, LocationListener>()

    override fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        val target = looper ?: Looper.myLooper()!!
        val listener = object : LocationListener {
            override fun onLocationChanged(location: android.location.Location) {
                if (listeners[callback] === this) callback.onLocationResult(LocationResult.create(listOf(location)))
            }
        }
        listeners[callback] = listener
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.intervalMillis, 0f, listener, target)
        locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { Handler(target).post { listener.onLocationChanged(it) } }
        return Tasks.forResult(null)
    }

    override fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}
