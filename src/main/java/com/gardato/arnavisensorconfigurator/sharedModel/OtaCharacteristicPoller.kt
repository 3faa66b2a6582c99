/*
 * Reads the OTA characteristic every 500 ms while firmware mode is on, stopping once the
 * connection is gone or a read call returns true.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import android.os.ParcelUuid
import kotlinx.coroutines.delay

suspend fun pollOtaCharacteristic(model: BgsSharedViewModel, characteristic: ParcelUuid) {
    while (model.sharedUiState.value.isOTAFirmwareMode == true) {
        val connection = model.bleDeviceConnection
        if (connection == null) {
            break
        }

        if (connection.readSingleCharacteristic(characteristic.uuid)) {
            break
        }

        delay(500L)
    }
}
