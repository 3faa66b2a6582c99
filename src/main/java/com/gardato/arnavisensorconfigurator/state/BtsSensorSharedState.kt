/*
 * Holds one snapshot of a sensor's state: connection status, readings, advertising and beacon
 * settings, counters, receipt flags and firmware-update progress. Every field has a default, so an
 * empty constructor call gives a starting state, and other states come from the generated copy.
 * The last two fields are var, so they can also change in place on one instance; a copy made
 * earlier keeps its own values.
 */
package com.gardato.arnavisensorconfigurator.state

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.enums.OTACommand

/**
 * Some flags are Boolean? with three values. isSettingsUpdated and the three flags after it start
 * at null, while isDataReceived, isInfoReceived and isSettingsReceived start at false, so readers
 * must tell null apart from false.
 */
data class BtsSensorSharedState(

  val connectionState: BleDeviceConnectionState = BleDeviceConnectionState.CONNECTING,

  val isRequestServices: Boolean = false,

  val sensorAddress: String = "00:00:00:00:00:00",

  val sensorSigValue: Int = 0,

  val sensorFwValue: Double = 0.0,

  val sensorBatValue: Double = 0.0,

  val sensorBatPercentValue: Int = 0,

  val sensorBatIcon: Int = 0,

  val sensorWireState: Boolean = false,

  val wireValue: Int = 0,

  val magneValue: Int = 0,

  val termValue: Double = 0.0,
  val termType: Int = 0,
  val termIcon: Int = 0,
  val termIndicatorHeight: Double = 260.0,

  val protocolValue: Int = 0,
  val advPowerValue: Int = 0,
  val advIntervalValue: Int = 0,
  val advProtocolValue: Int = 0,
  val iBeaconMajorGroup: Int = 1,
  val iBeaconMinorGroup: Int = 1,
  val iBeaconUuid: String = "00000000000000000000000000000000",
  val isSettingsV2Supported: Boolean = false,

  val isSettingsUpdated: Boolean? = null,
  val isPasswordConfirmed: Boolean? = null,
  val passwordConfirmedPopupStatus: Boolean? = null,
  val isCommandSent: Boolean? = null,

  val authsCount: Int = 0,
  val connectionsCount: Int = 0,
  val restartsCount: Int = 0,
  val counterValue: Int = 0,
  val errorValue: Int = 0,
  val workTime: Int = 0,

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
