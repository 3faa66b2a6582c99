package com.gardato.arnavisensorconfigurator.sharedModel

import android.os.ParcelUuid
import kotlinx.coroutines.delay

internal class CurrentImageInfoWaiter(
    private val model: BmsSharedViewModel,
    private val characteristic: ParcelUuid,
) {
    // Retries the characteristic read every 500 ms while the device stays in OTA firmware mode.
    suspend fun waitForOtaMode() {
        // Re-read on each pass, so leaving OTA mode stops the retries.
        while (model.sharedUiState.value.isOTAFirmwareMode) {
            // No connection ends the wait rather than looping with nothing to read.
            val connection = model.bleDeviceConnection ?: break
            val success = connection.readSingleCharacteristic(characteristic.uuid)
            if (success) break
            delay(500L)
        }
    }
}
