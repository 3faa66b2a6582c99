/*
 * Holds one snapshot of a sensor session in a single value: connection status, device readings
 * such as address, firmware, battery and fuel, configurable settings, command and password
 * outcomes, counters, per-block receipt flags and firmware-update progress. Every field has a
 * default, so a no-argument instance is valid and later states come from copy with only the
 * changed fields.
 */
package com.gardato.arnavisensorconfigurator.state

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.HlsCommands
import com.gardato.arnavisensorconfigurator.enums.OTACommand

/**
 * Most fields are val, so changing them means copy and a new instance; OTACurrentCommand and
 * OTAErrorMessage are var and can change in place without copy. The nullable Boolean flags start
 * at null, a third value apart from true and false, while the received flags start at false.
 */
data class HlsSensorSharedState(
    val connectionState: BleDeviceConnectionState = BleDeviceConnectionState.CONNECTING,
    val isRequestServices: Boolean = false,

    val sensorAddress: String = "00:00:00:00:00:00",
    val sensorSigValue: Int = 0,
    val sensorFwValue: Double = 0.0,
    val sensorHwValue: Int = 0,
    val sensorBatValue: Double = 0.0,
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
    val netAddressValue: Int = 0,
    val rs485ModeValue: Int = 0,
    val freqModeValue: Int = 0,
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

    val lastUsedCommand: HlsCommands? = null,
    val lastData: Int? = null,
    val isDataReceived: Boolean? = false,
    val isInfoReceived: Boolean? = false,
    val isSettingsReceived: Boolean? = false,
    val isSettingsV2Received: Boolean? = false,

    val isOTAFirmwareMode: Boolean = false,
    val isOTAFirmwareLoading: Boolean = false,
    val OTAFirmwareLoadingProgress: String = "0",
    val OTAChipType: String = "",
    val OTAImageType: String = "",
    var OTACurrentCommand: OTACommand = OTACommand.STOP,
    var OTAErrorMessage: String? = null
)
