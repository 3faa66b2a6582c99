/*
 * Wraps a Double as BleDeviceMiniData, never equal to a same-valued BlsDeviceMiniData.
 */
package com.gardato.arnavisensorconfigurator.data

import com.gardato.arnavisensorconfigurator.interfaces.BleDeviceMiniData

data class BtsDeviceMiniData(
    val value: Double,
) : BleDeviceMiniData
