/*
 * Holds one snapshot of a BMS sensor's connection, readings, settings, counters and OTA update
 * progress in a single value type. Every field has a default, so a fresh instance starts in
 * CONNECTING with zeroed readings, protocolValue 2, advIntervalValue 10 and modeValue -1. Because
 * it is a data class, a caller can change one field through copy() and leave the rest as they
 * were.
 */
package com.gardato.arnavisensorconfigurator.state

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.OTACommand

/**
 * Several Boolean? fields give null, true and false as three distinct states. The two OTA var
 * fields can be changed in place, unlike the val fields, and copy() carries their current values
 * over.
 */
data class BmsSensorSharedState(
    val connectionState: BleDeviceConnectionState = BleDeviceConnectionState.CONNECTING,
    val isRequestServices: Boolean = false,
    val sensorAddress: String = "00:00:00:00:00:00",
    val sensorSigValue: Int = 0,
    val sensorFwValue: Double = 0.0,
    val sensorBatValue: Double = 0.0,
    val sensorBatPercentValue: Int = 0,
    val sensorBatIcon: Int = 0,
    val sensorId: Int = 0,
    val rpmValue: Int = 0,
    val amplitudeValue: Int = 0,
    val useValue: Int = 0,
    val tempValue: Double = 0.0,
    val isSettingsV2Supported: Boolean = false,
    val isSettingsUpdated: Boolean? = null,
    val isPasswordConfirmed: Boolean? = null,
    val passwordConfirmedPopupStatus: Boolean? = null,
    val isCommandSent: Boolean? = null,
    val protocolValue: Int = 2,
    val advIntervalValue: Int = 10,
    val advPowerValue: Int = 0,
    val modeValue: Int = -1,
    val rpmLevelValue: Int = 0,
    val rpmMinValue: Int = 0,
    val rpmMaxValue: Int = 0,
    val useLevelValue: Int = 0,
    val restartsCount: Int = 0,
    val rpmCount: Int = 0,
    val useCount: Int = 0,
    val workTime: Int = 0,
    val rawCounter: Int = 0,
    val batteryVoltage: Int = 0,
    val errorValue: Int = 0,
    val errorCount: Int = 0,
    val isDataReceived: Boolean? = false,
    val isInfoReceived: Boolean? = false,
    val isSettingsReceived: Boolean? = false,
    val isOTAFirmwareMode: Boolean = false,
    val isOTAFirmwareLoading: Boolean = false,
    val OTAFirmwareLoadingProgress: String = "0",
    val OTAChipType: String = "",
    val OTAImageType: String = "",
    var OTACurrentCommand: OTACommand = OTACommand.STOP,
    var OTAErrorMessage: String? = null
)
