/*
 * Holds stateless helpers for the UI and sensor code. They check whether GPS and Bluetooth are on,
 * pick drawable icons by thresholds on temperature, signal and battery values, and format second
 * counts and the current time as strings. Others turn raw values into percentages or forward
 * events to AppMetrica. Each function depends only on its arguments, system services or the clock,
 * so they can be called in any order.
 */
package com.gardato.arnavisensorconfigurator.service

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.util.Log
import com.gardato.arnavisensorconfigurator.R
import java.text.SimpleDateFormat
import java.util.Locale

object UtilsService {

    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked, so a device with only network location on counts as
        // disabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun isBluetoothEnabled(context: Context): Boolean {
        // A device with no Bluetooth adapter returns false here instead of failing.
        val bluetoothAdapter: BluetoothAdapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter ?: return false
        return bluetoothAdapter.isEnabled
    }

    fun getTermIconByValue(value: Double): Int {
        if(value < 0)
            return com.gardato.arnavisensorconfigurator.R.drawable.thermometer_blue
        return com.gardato.arnavisensorconfigurator.R.drawable.thermometer_orange
    }

    fun getSigIconByValue(value: Int): Int {
        // The cutoff is inclusive: -75 and -80 pick red, while -74 picks green.
        if(value <= -75)
            return com.gardato.arnavisensorconfigurator.R.drawable.signal_level_red
        return com.gardato.arnavisensorconfigurator.R.drawable.signal_level_green
    }

    fun getBatIconByValue(value: Int): Int {
        // The bands are 30 or less for low, 31 to 75 for half, and 76 or more for full.
        if(value <= 30)
            return R.drawable.battery_low
        if(31 <= value && value < 76)
            return R.drawable.battery_half
        return R.drawable.battery_full
    }

    /**
     * The day count is not capped. For example, 90061 splits into 1 day, 1 hour, 1 minute and 1
     * second, giving "01д 01ч 01м 01с".
     */
    fun timeInSecToFormatString(time: Int): String {
        val sec = time % 60
        val min = (time / 60) % 60
        val hour = (time / (60 * 60)) % 24
        val day = time / (24 * 60 * 60)
        return "%02dд %02dч %02dм %02dс".format(day, hour, min, sec)
    }

    fun getCurrentDateTime(): String {
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
        val currentDate = System.currentTimeMillis()
        return sdf.format(currentDate)
    }

    fun sendEventToAppMetrica(eventName: String, eventValue: String) {
        io.appmetrica.analytics.AppMetrica.reportEvent(eventName, eventValue);
        if(AppInfoService.isDebug) Log.d(AppInfoService.applicationId, "event $eventName with value $eventValue sent to AppMetrica")
    }

    fun sendEventToAppMetrica(eventName: String, eventValue: Map<String, Any?>) {
        io.appmetrica.analytics.AppMetrica.reportEvent(eventName, eventValue);
        Log.d(AppInfoService.applicationId, "event $eventName with parameters ${eventValue.map {"${it.key}: ${it.value}"}.joinToString(", ")} sent to AppMetrica")
    }

    /**
     * Only the two largest relevant units are shown. For example, 125 gives "02м05с", 3725 gives
     * "01ч02м", and 90061 gives "01д01ч".
     */
    fun getTimeByValue(value: Int): String {
        val sec = value % 60
        val min = (value / 60) % 60
        val hour = (value / (60 * 60)) % 24
        val day = value / (24 * 60 * 60)

        when {
            day == 0 && hour == 0 -> {
                return "%02dм%02dс".format(min, sec)
            }
            day == 0 -> {
                return "%02dч%02dм".format(hour, min)
            }
            else -> {
                return "%02dд%02dч".format(day, hour)
            }
        }
    }

    /**
     * Integer division truncates, so 1 of 3 gives 33. Results above 100 are clamped, and a total
     * of zero or less gives 0.
     */
    fun getPercentByValue(current: Int, total: Int): Int {
        return if (total > 0) {
            ((current * 100 / total).coerceIn(0, 100))
        } else {
            0
        }
    }

    /**
     * This is linear interpolation: 5 mapped from 0..10 onto 0..100 gives 50. If fromStart equals
     * fromEnd, the result is Infinity or NaN.
     */
    fun mapValue(value: Double, fromStart: Double, fromEnd: Double, toStart: Double, toEnd: Double): Double {
        return (value - fromStart) / (fromEnd - fromStart) * (toEnd - toStart) + toStart
    }

    /**
     * The 3.35–3.5 V range maps linearly onto 0–100 with truncation, so about 3.425 V gives
     * roughly 50.
     */
    fun getBatPercentByValue(value: Double): Int {
        val minVoltage = 3.35f
        val maxVoltage = 3.5f

        // Ограничиваем значение до диапазона [minVoltage, maxVoltage]
        val clampedValue = when {
            value <= minVoltage -> 0
            value >= maxVoltage -> 100
            else -> ((value - minVoltage) / (maxVoltage - minVoltage) * 100).toInt()
        }

        return clampedValue
    }

    /**
     * Battery Level (0x2A19): the first byte, in percent; 0 without data.
     */
    fun getBatteryPercentage(data: ByteArray?): Int {
        return data?.firstOrNull()?.toInt() ?: 0
    }

    fun getDeviceBatteryLevel(data: ByteArray?): Int {
        // This simply delegates, so it returns the same first-byte result, or 0 for null or empty
        // data.
        return getBatteryPercentage(data)
    }

}
