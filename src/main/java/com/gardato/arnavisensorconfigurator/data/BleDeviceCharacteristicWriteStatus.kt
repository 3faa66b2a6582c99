/*
 * Result of a characteristic write: a UUID and a success flag, both null by default.
 */
package com.gardato.arnavisensorconfigurator.data

import java.util.UUID

data class BleDeviceCharacteristicWriteStatus(
    val uuid: UUID? = null,
    val status: Boolean? = null
)
