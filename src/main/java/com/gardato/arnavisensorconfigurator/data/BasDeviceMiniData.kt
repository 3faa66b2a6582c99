/*
 * Mini-data variant for BleDevice carrying only an integer mode.
 */
package com.gardato.arnavisensorconfigurator.data

import com.gardato.arnavisensorconfigurator.interfaces.BleDeviceMiniData

data class BasDeviceMiniData(
    val mode: Int
) : BleDeviceMiniData
