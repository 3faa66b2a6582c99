package com.gardato.arnavisensorconfigurator.sharedModel

import android.os.ParcelUuid
import kotlinx.coroutines.delay

// Keeps retrying the read every 500 ms while in OTA firmware mode until it succeeds or the connection is gone
private suspend fun BlsSharedViewModel.waitForCharacteristicRead(characteristic: ParcelUuid) {
    // Leaving OTA firmware mode ends the loop even if no read succeeded.
    while (sharedUiState.value.isOTAFirmwareMode) {
        // A dropped connection ends the wait instead of retrying.
        val connection = bleDeviceConnection ?: break
        if (connection.readSingleCharacteristic(characteristic.uuid)) {
            break
        }
        delay(500)
    }
}
