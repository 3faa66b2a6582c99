/*
 * Wraps a single Double reading as a BleDeviceMiniData value object.
 */
package com.gardato.arnavisensorconfigurator.data

import com.gardato.arnavisensorconfigurator.interfaces.BleDeviceMiniData

data class BlsDeviceMiniData(
    val value: Double,
) : BleDeviceMiniData
