/*
 * Gathers one sensor's connection status, readings, settings, counters and firmware-update
 * progress into a single value. Every field has a default, so a fresh instance describes a sensor
 * that is still connecting and has received nothing. As a data class it provides equals, hashCode
 * and copy, so new state is made by copying with only the changed fields.
 */
package com.gardato.arnavisensorconfigurator.state

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.OTACommand

/**
 * Several Boolean fields are nullable and so have three states: isSettingsUpdated,
 * isPasswordConfirmed, passwordConfirmedPopupStatus and isCommandSent start at null, while the
 * three received flags start at false. OTACurrentCommand and OTAErrorMessage are var, so they can
 * change on an existing instance without copy, and those changes still affect equals.
 */
data class BgsSensorSharedState(
    val connectionState: BleDeviceConnectionState = BleDeviceConnectionState.CONNECTING,
    val isRequestServices: Boolean = false,
    val sensorAddress: String = "00:00:00:00:00:00",
    val sensorSigValue: Int = 0,
    val sensorFwValue: Double = 0.0,
    val sensorBatValue: Double = 0.0,
    val sensorBatPercentValue: Int = 0,
    val sensorBatIcon: Int = 0,
    val sensorLatValue: Double = 0.0,
    val sensorLonValue: Double = 0.0,
    val isSettingsV2Supported: Boolean = false,
    val isSettingsUpdated: Boolean? = null,
    val isPasswordConfirmed: Boolean? = null,
    val advPowerValue: Int = 0,
    val advIntervalValue: Int = 0,
    val settingsLatValue: Double = 0.0,
    val settingsLonValue: Double = 0.0,
    val passwordConfirmedPopupStatus: Boolean? = null,
    val isCommandSent: Boolean? = null,
    val restartsCount: Int = 0,
    val connectionsCount: Int = 0,
    val authsCount: Int = 0,
    val workTime: Int = 0,
    val rawCounter: Int = 0,
    val errorValue: Int = 0,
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
