package com.gardato.arnavisensorconfigurator.sharedModel

import android.os.ParcelUuid
import kotlinx.coroutines.delay

// Retries reading the characteristic every 500 ms while the sensor stays in OTA firmware mode,
// until a read succeeds or the connection is gone.
internal suspend fun waitForOtaFirmwareMode(model: BtsSharedViewModel, uuid: ParcelUuid) {
    while (true) {
        if (model.sharedUiState.value.isOTAFirmwareMode != true) break
        // A null mode flag or a dropped connection also ends the wait, and the caller is not told
        // which one happened.
        val connection = model.bleDeviceConnection ?: break
        if (!connection.readSingleCharacteristic(characteristicUuid = uuid.uuid)) {
            delay(500)
        } else {
            break
        }
    }
}
