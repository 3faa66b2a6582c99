package com.gardato.arnavisensorconfigurator.sharedModel

import android.os.ParcelUuid
import kotlinx.coroutines.delay

// Retries the characteristic read every 500 ms while the device stays in OTA firmware mode.
internal suspend fun BasSharedViewModel.waitForCharacteristicRead(characteristic: ParcelUuid) {
    // Checked again on each pass, so leaving OTA mode stops the retries.
    while (sharedUiState.value.isOTAFirmwareMode) {
        // Without a connection the wait ends at once, with no further read attempts.
        val connection = bleDeviceConnection ?: break
        if (connection.readSingleCharacteristic(characteristic.uuid)) {
            break
        }
        delay(500)
    }
}
