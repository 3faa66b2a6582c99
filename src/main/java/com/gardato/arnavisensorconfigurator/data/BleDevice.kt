/*
 * One scanned BLE device: name, address, signal strength, type, firmware and battery values, raw
 * advertisement bytes and optional type-specific mini data.
 */
package com.gardato.arnavisensorconfigurator.data

import android.bluetooth.le.ScanResult
import com.gardato.arnavisensorconfigurator.interfaces.BleDeviceMiniData

data class BleDevice(
    val name: String,
    val address: String,
    val rssi: Int,
    val type: BleDeviceType,
    val isMini: Boolean,
    val fw: Double,
    val bat: Double,
    val device: ScanResult,
    val advertiseData: ByteArray,
    val data: BleDeviceMiniData?
)
