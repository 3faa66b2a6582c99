/*
 * Holds one snapshot of a BLE sensor's connection status, readings, counters, command results and
 * OTA firmware-update progress. Most fields are val, so changes go through copy(), while the var
 * fields can also be set in place; equality compares every field.
 */
package com.gardato.arnavisensorconfigurator.state

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.OTACommand

/**
 * Nullable Boolean flags default to null, which is a third state apart from true and false, while
 * the three received flags start at false. OTA progress is stored as text, starting at "0".
 */
data class BrsSensorSharedState(
    val connectionState: BleDeviceConnectionState = BleDeviceConnectionState.CONNECTING,
    val isRequestServices: Boolean = false,
    val sensorAddress: String = "00:00:00:00:00:00",
    val sensorSigValue: Int = 0,
    val sensorFwValue: Double = 0.0,
    val sensorBatValue: Double = 0.0,
    val relayState: Boolean?  = null,
    val protocolValue: Int = 0,
    val isSettingsUpdated: Boolean?  = null,
    val isPasswordConfirmed: Boolean?  = null,
    val passwordConfirmedPopupStatus: Boolean?  = null,
    val isCommandSent: Boolean?  = null,
    val authsCount: Int = 0,
    val connectionsCount: Int = 0,
    val restartsCount: Int = 0,
    val workTime: Int = 0,
    var isDataReceived: Boolean?  = false,
    var isInfoReceived: Boolean?  = false,
    var isSettingsReceived: Boolean?  = false,
    val isOTAFirmwareMode: Boolean = false,
    val isOTAFirmwareLoading: Boolean = false,
    val OTAFirmwareLoadingProgress: String = "0",
    val OTAChipType: String = "",
    val OTAImageType: String = "",
    var OTACurrentCommand: OTACommand = OTACommand.STOP,
    var OTAErrorMessage: String? = null,
)
