/*
 * Asks the BLE connection to read one characteristic every 500 ms while OTA firmware mode is on,
 * until a read succeeds or no connection remains.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import android.os.ParcelUuid
import kotlinx.coroutines.delay

internal suspend fun waitForCharacteristicRead(model: BrsSharedViewModel, characteristic: ParcelUuid) {
    while (model.sharedUiState.value.isOTAFirmwareMode) {
        val isSuccess = model.bleDeviceConnection?.readSingleCharacteristic(
            characteristic.uuid
        ) ?: break
        if (isSuccess) {
            break
        }
        delay(500)
    }
}
