/*
 * Pairs a Bluetooth device with its raw advertisement bytes.
 */
package com.gardato.arnavisensorconfigurator.data

import android.bluetooth.BluetoothDevice

data class BleDeviceData(val device: BluetoothDevice, val advertiseData: ByteArray)
