/*
 * Mini-data variant for BleDevice carrying a latitude and longitude pair.
 */
package com.gardato.arnavisensorconfigurator.data

import com.gardato.arnavisensorconfigurator.interfaces.BleDeviceMiniData

data class BgsDeviceMiniData(
    val lat: Double,
    val lon: Double
) : BleDeviceMiniData
