/*
 * Holds one snapshot of a BLS sensor's state: BLE connection status, live readings, device info,
 * settings, command and password outcomes, usage counters and OTA firmware update progress. Every
 * field has a default, so an empty constructor gives a state that is CONNECTING, with zeroed
 * readings and a level range of 0 to 4095.
 */
package com.gardato.arnavisensorconfigurator.state

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.BlsCommands
import com.gardato.arnavisensorconfigurator.enums.OTACommand

/**
 * As a data class, a new state is usually built with copy, which changes only the named fields.
 * OTACurrentCommand and OTAErrorMessage are var, so they can also be changed in place, and they
 * still count in equals and hashCode. The nullable Booleans have a third value, null. Some of them
 * start at null, while the received flags start at false.
 */
data class BlsSensorSharedState(
    val connectionState: BleDeviceConnectionState = BleDeviceConnectionState.CONNECTING,
    val isRequestServices: Boolean = false,

    val sensorAddress: String = "00:00:00:00:00:00",
    val sensorSigValue: Int = 0,
    val sensorFwValue: Double = 0.0,
    val sensorHwValue: Int = 0,
    val sensorBatValue: Double = 0.0,
    val sensorBatPercentValue: Int = 0,
    val sensorBatIcon: Int = 0,
    val sensorWireState: Boolean = false,
    val fuelValue: Int = 0,
    val fuelPercentValue: Int = 0,
    val fuelValueHeight: Double = 0.0,
    val termValue: Double = 0.0,
    val termIcon: Int = 0,

    val isSettingsV2Supported: Boolean = false,
    val advPowerValue: Int = 0,
    val advIntervalValue: Int = 0,
    val protocolValue: Int = 0,
    val minCounterValue: Int = 0,
    val maxCounterValue: Int = 0,
    val maxLevelValue: Int = 4095,
    val minLevelValue: Int = 0,
    val levelFilterValue: Int = 0,
    val periodsValue: Int = 0,
    val isStabilizationNeed: Boolean = false,
    val isCalibrationNeed: Boolean = false,

    val isCommandSent: Boolean? = null,
    val isSettingsUpdated: Boolean? = null,
    val isPasswordConfirmed: Boolean? = null,
    val passwordConfirmedPopupStatus: Boolean? = null,

    val authsCount: Int = 0,
    val connectionsCount: Int = 0,
    val restartsCount: Int = 0,
    val counterValue: Int = 0,
    val errorValue: Int = 0,
    val workTime: Int = 0,

    val lastUsedCommand: BlsCommands? = null,
    val lastData: Int? = null,
    val isDataReceived: Boolean? = false,
    val isInfoReceived: Boolean? = false,
    val isSettingsReceived: Boolean? = false,
    val isSettingsV2Received: Boolean? = false,

    // OTA
    val isOTAFirmwareMode: Boolean = false,
    val isOTAFirmwareLoading: Boolean = false,
    val OTAFirmwareLoadingProgress: String = "0",
    val OTAChipType: String = "",
    val OTAImageType: String = "",
    var OTACurrentCommand: OTACommand = OTACommand.STOP,
    var OTAErrorMessage: String? = null,
)
