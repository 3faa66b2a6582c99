/*
 * Holds found BLE devices, a scanning flag and a countdown from 60 seconds.
 */
package com.gardato.arnavisensorconfigurator.state

import com.gardato.arnavisensorconfigurator.data.BleDevice

data class FindDeviceViewState(

    val items: List<BleDevice> = emptyList(),

    val isSearching: Boolean = false,

    val secondsLeft: Int = 60

)
