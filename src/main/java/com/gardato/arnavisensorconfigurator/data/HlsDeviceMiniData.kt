/*
 * Wraps a single Double value as a BleDeviceMiniData implementation.
 */
package com.gardato.arnavisensorconfigurator.data

import com.gardato.arnavisensorconfigurator.interfaces.BleDeviceMiniData

data class HlsDeviceMiniData(val value: Double) : BleDeviceMiniData
