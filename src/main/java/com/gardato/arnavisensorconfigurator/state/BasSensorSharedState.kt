/*
 * Holds one snapshot of a BLE sensor's connection, live readings, settings, diagnostic counters
 * and OTA firmware-update progress as a single data class. Every property has a default, so a bare
 * constructor call gives a complete starting state. Being a data class, it provides copy, equals
 * and hashCode over all of its properties.
 */
package com.gardato.arnavisensorconfigurator.state

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.OTACommand

/**
 * Most properties are val, so changing them means building a new instance with copy; only
 * OTACurrentCommand and OTAErrorMessage are var and can change in place. The Boolean? flags can be
 * null as well as true or false. The defaults also differ: detectionModeValue starts at -1 rather
 * than 0, and isManualSensorShowed starts true.
 */
data class BasSensorSharedState(
    val connectionState: BleDeviceConnectionState = BleDeviceConnectionState.CONNECTING,
    val isRequestServices: Boolean = false,
    val sensorAddress: String = "00:00:00:00:00:00",
    val sensorSigValue: Int = 0,
    val sensorFwValue: Double = 0.0,
    val sensorBatValue: Double = 0.0,
    val sensorBatPercentValue: Int = 0,
    val sensorBatIcon: Int = 0,
    val stateValue: Int = 0,
    val angleValue: Int = 0,
    val revoValue: Int = 0,
    val tempValue: Double = 0.0,
    val upThrValue: Int = 0,
    val downThrValue: Int = 0,
    val rpmMaxValue: Int = 0,
    val delayOnValue: Int = 0,
    val delayOffValue: Int = 0,
    val filteringValue: Int = 0,
    val detectionModeValue: Int = -1,
    val protocolValue: Int = 0,
    val advPowerValue: Int = 0,
    val advIntervalValue: Int = 0,
    val advProtocolValue: Int = 0,
    val isSettingsV2Supported: Boolean = false,
    val isSettingsUpdated: Boolean? = null,
    val isPasswordConfirmed: Boolean? = null,
    val passwordConfirmedPopupStatus: Boolean? = null,
    val isCommandSent: Boolean? = null,
    val restartsCount: Int = 0,
    val connectionsCount: Int = 0,
    val authsCount: Int = 0,
    val rawCounter: Int = 0,
    val useCounter: Int = 0,
    val workTime: Int = 0,
    val errorValue: Int = 0,
    val isDataReceived: Boolean? = false,
    val isInfoReceived: Boolean? = false,
    val isSettingsReceived: Boolean? = false,
    val isShowManualSensor: Boolean = false,
    val isManualSensorShowed: Boolean = true,
    val isReverseManualMode: Boolean = false,
    val isOTAFirmwareMode: Boolean = false,
    val isOTAFirmwareLoading: Boolean = false,
    val OTAFirmwareLoadingProgress: String = "0",
    val OTAChipType: String = "",
    val OTAImageType: String = "",
    var OTACurrentCommand: OTACommand = OTACommand.STOP,
    var OTAErrorMessage: String? = null
)
