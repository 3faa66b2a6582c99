/*
 * Carries only an integer sensor id as BleDeviceMiniData, compared by value.
 */
package com.gardato.arnavisensorconfigurator.data

import com.gardato.arnavisensorconfigurator.interfaces.BleDeviceMiniData

data class BmsDeviceMiniData(
    val sensorId: Int
) : BleDeviceMiniData
