/*
 * Retries reading one characteristic every 500 ms while OTA firmware mode lasts, returning after
 * the first successful read.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import android.os.ParcelUuid

import kotlinx.coroutines.delay

suspend fun HlsSharedViewModel.waitForCharacteristicRead(characteristic: ParcelUuid) {
    while (sharedUiState.value.isOTAFirmwareMode) {
        // A missing connection ends the wait without any read.
        val connection = bleDeviceConnection ?: break
        val success = connection.readSingleCharacteristic(characteristic.uuid)
        if (success) break
        delay(500) // Retry after a delay until the read succeeds
    }
}
