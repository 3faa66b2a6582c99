/*
 * An empty device callback that ignores the BleDeviceData it is given and returns Unit.
 */
package com.gardato.arnavisensorconfigurator.compose.findDevice

import com.gardato.arnavisensorconfigurator.data.BleDeviceData

private object FindDeviceViewDeviceCallback3 : (BleDeviceData) -> Unit {
    override fun invoke(p1: BleDeviceData) = Unit
}
