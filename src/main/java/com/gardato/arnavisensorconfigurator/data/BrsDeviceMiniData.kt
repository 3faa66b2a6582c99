/*
 * Holds one Boolean state as BleDeviceMiniData; equality compares that flag alone.
 */
package com.gardato.arnavisensorconfigurator.data

import com.gardato.arnavisensorconfigurator.interfaces.BleDeviceMiniData

data class BrsDeviceMiniData(
    val value: Boolean,
) : BleDeviceMiniData
