/*
 * Polls every 2,000 ms while active, reading RSSI and data except in OTA firmware mode;
 * isConnected never changes, so false returns at once.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.readDataWhileConnected(
    isConnected: Boolean,
    viewModel: BrsSharedViewModel
) {
    while (isActive && isConnected) {
        if (!viewModel.sharedUiState.value.isOTAFirmwareMode) {
            viewModel.bleDeviceConnection?.readRemoteRssi()
            viewModel.readData()
        }
        delay(2_000)
    }
}
