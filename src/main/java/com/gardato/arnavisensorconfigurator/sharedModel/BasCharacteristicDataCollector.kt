/*
 * Takes snapshots of BLE characteristic values keyed by UUID and folds them into the shared view
 * model's UI state. Each emit first handles an OTA reply according to the command recorded in the
 * state. It then decodes firmware, live data, settings, battery and info payloads, skipping any
 * payload whose array hash equals the one last stored on the view model. Next it recomputes the
 * connection state from the detection mode. Once info, settings and data have all been received,
 * it launches a single analytics send. OTA erase and verify replies move programming forward by
 * launching the next step on the view model scope.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import android.util.Log

import androidx.lifecycle.viewModelScope

import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.data.StatisticBasData
import com.gardato.arnavisensorconfigurator.enums.OTACommand
import com.gardato.arnavisensorconfigurator.service.AnalyticsDataService
import com.gardato.arnavisensorconfigurator.service.AppInfoService
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService
import com.gardato.arnavisensorconfigurator.service.UtilsService
import com.gardato.arnavisensorconfigurator.service.byteArrayToHexString

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class BasCharacteristicDataCollector(
	private val viewModel: BasSharedViewModel
) : FlowCollector<Map<UUID, ByteArray>> {
	/**
	 * Every branch below reads from the same map snapshot and is independent, so one emission can
	 * update several groups of state fields.
	 */
	override suspend fun emit(data: Map<UUID, ByteArray>) {
		val response = data[SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid]

		if (response != null) {
			// The OTA reply is removed from the connection before it is handled, and this happens
			// whatever the current command is.
			viewModel.bleDeviceConnection?.removeCharacteristicData(
				characteristicUuid = SensorsCharacteristicsUuidService.OTA_CHARACTERISTIC.uuid
			)

			// The reply bytes do not say which command they answer, so the command last stored in
			// the UI state picks the parser.
			when (viewModel.sharedUiState.value.OTACurrentCommand) {
				OTACommand.INFORMATION -> {
					Log.d(AppInfoService.applicationId, "[BAS_OTA] INFORMATION response received")
					val imageInfo = viewModel.OTACommandUtilService.parseImageFromResponse(response)

					// When the reply does not parse, nothing changes and the command stays
					// INFORMATION.
					if (imageInfo != null) {
						viewModel!!.OTACurrentImageInfo = imageInfo

						// Switching the command to STOP ends the information exchange, so any
						// later OTA reply reaches the else branch and is only logged.
						viewModel._sharedUiState.update {
							it.copy(
								OTAChipType = imageInfo.chipType.name,
								OTAImageType = imageInfo.imageType.name,
								OTACurrentCommand = OTACommand.STOP
							)
						}
					}
				}
				OTACommand.ERASE -> {
					Log.d(AppInfoService.applicationId, "[BAS_OTA] ERASE response received")

					Log.d(AppInfoService.applicationId, "[BAS_OTA] response data: " + byteArrayToHexString(response))
					val isOK = viewModel.OTACommandUtilService.parseEraseResponse(response)

					// On failure, the error text is shown and loading stops, and no further OTA
					// step is launched.
					if (!isOK) {
						viewModel._sharedUiState.update {
							it.copy(
								OTAErrorMessage = "Erase failed"
							)
						}
						viewModel.stopOTALoading()
					} else {
						// The next programming step runs on the IO dispatcher, and its job is kept
						// in OTAJob on the view model.
						viewModel.OTAJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
							runOtaEraseJob(viewModel)
						}
					}
				}
				OTACommand.VERIFY -> {
					Log.d(AppInfoService.applicationId, "[BAS_OTA] VERIFY response received")
					Log.d(AppInfoService.applicationId, "[BAS_OTA] response data: " + byteArrayToHexString(response))
					val isOK = viewModel.OTACommandUtilService.parseVerifyResponse(response)

					if (!isOK) {
						viewModel._sharedUiState.update {
							it.copy(
								OTAErrorMessage = "Verify failed"
							)
						}
						viewModel.stopOTALoading()
					} else {
						// A successful verify moves on to step three in the same way that erase
						// moves on to step two.
						viewModel.OTAJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
							runOtaVerifyJob(viewModel)
						}
					}

				}
				else -> {
					// Replies under any other command, STOP included, are consumed without any
					// state change.
					Log.d(AppInfoService.applicationId, "[BSS_OTA] Unknown OTA response received: ${viewModel.sharedUiState.value.OTACurrentCommand.name} -> ${byteArrayToHexString(response)}")
				}
			}
		}

		if (data[SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION.uuid] != null) {
			val dataBytes = data[SensorsCharacteristicsUuidService.SENSOR_FIRMWARE_REVISION.uuid]!!

			// ByteArray.hashCode is identity based on the JVM, so this skips a payload only when
			// the same array object arrives again, not when a new array has equal contents.
			if (viewModel.sensorFirmwareRevisionHash != dataBytes.hashCode()) {
				viewModel.sensorFirmwareRevisionHash = dataBytes.hashCode()
				viewModel._sharedUiState.update {
					it.copy(
						sensorFwValue = viewModel.getFw(dataBytes)
					)
				}
			}
		}

		// Setting isDataReceived here is one of the three flags that gate the analytics send at
		// the end of emit.
		if (data[SensorsCharacteristicsUuidService.BAS_DATA.uuid] != null) {
			val dataBytes = data[SensorsCharacteristicsUuidService.BAS_DATA.uuid]!!
			if (viewModel.dataHash != dataBytes.hashCode()) {
				viewModel.dataHash = dataBytes.hashCode()

				viewModel._sharedUiState.update {
					it.copy(
						stateValue = viewModel.getStateValue(dataBytes),
						angleValue = viewModel.getAngleValue(dataBytes),
						revoValue = viewModel.getRevoValue(dataBytes),
						tempValue = viewModel.getTempValue(dataBytes),
						isDataReceived = true
					)
				}
			}
		}

		if (data[SensorsCharacteristicsUuidService.BAS_SETTINGS_V2.uuid] != null) {
			val dataBytes = data[SensorsCharacteristicsUuidService.BAS_SETTINGS_V2.uuid]!!
			if (viewModel.settingsV2Hash != dataBytes.hashCode()) {
				viewModel.settingsV2Hash = dataBytes.hashCode()

				viewModel._sharedUiState.update {
					it.copy(
						advPowerValue = viewModel.getSettingsV2AdvPowerValue(dataBytes),
						advIntervalValue = viewModel.getSettingsV2AdvIntervalValue(
							dataBytes
						)
					)
				}
			}
		}

		// isSettingsReceived is set to true here and set back to false by the write-status
		// collector after a settings or command write.
		if (data[SensorsCharacteristicsUuidService.BAS_SETTINGS.uuid] != null) {
			val dataBytes = data[SensorsCharacteristicsUuidService.BAS_SETTINGS.uuid]!!
			if (viewModel.settingsHash != dataBytes.hashCode()) {
				viewModel.settingsHash = dataBytes.hashCode()

				viewModel._sharedUiState.update {
					it.copy(
						detectionModeValue = viewModel.getDetectionModeValue(dataBytes),
						protocolValue = viewModel.getSettingsOpenFlagValue(dataBytes),
						upThrValue = viewModel.getUpThrValue(dataBytes),
						downThrValue = viewModel.getDownThrValue(dataBytes),
						rpmMaxValue = viewModel.getRpmMaxValue(dataBytes),
						delayOnValue = viewModel.getDelayOnValue(dataBytes),
						delayOffValue = viewModel.getDelayOffValue(dataBytes),
						filteringValue = viewModel.getFilteringValue(dataBytes),
						isSettingsReceived = true
					)
				}
			}
		}

		if (data[SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid] != null) {
			val dataBytes = data[SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid]!!

			if (viewModel.sensorBatteryInformationServiceHash != dataBytes.hashCode()) {
				viewModel.sensorBatteryInformationServiceHash = dataBytes.hashCode()

				// The first byte is read as a signed value, so 0x64 gives 100 and bytes above 0x7F
				// give negative numbers.
				val batValue = dataBytes[0].toInt()

				viewModel._sharedUiState.update {
					it.copy(
						sensorBatPercentValue = batValue,
						sensorBatIcon = UtilsService.getBatIconByValue(batValue)
					)
				}
			}
		}

		if (data[SensorsCharacteristicsUuidService.BAS_INFO.uuid] != null) {
			val dataBytes = data[SensorsCharacteristicsUuidService.BAS_INFO.uuid]!!
			if (viewModel.infoHash != dataBytes.hashCode()) {
				viewModel.infoHash = dataBytes.hashCode()

				// The percentage is applied only through the fallback below; sensorBatValue keeps
				// the raw value.
				val batValue = viewModel.getInfoBatValue(dataBytes)
				val batPercent = UtilsService.getBatPercentByValue(batValue)

				// Fall back to the info battery level when the sensor has no battery service
				if (viewModel.bleDeviceConnection != null) {
					// If the dedicated battery characteristic exists, the percentage shown comes
					// only from it, and this branch leaves it alone.
					if (!viewModel.bleDeviceConnection!!.isCharacteristicExist(
							SensorsCharacteristicsUuidService.SENSOR_BATTERY_INFORMATION_SERVICE.uuid
						)
					) {
						viewModel._sharedUiState.update {
							it.copy(
								sensorBatPercentValue = batPercent,
								sensorBatIcon = UtilsService.getBatIconByValue(batPercent)
							)
						}
					}
				}

				viewModel._sharedUiState.update {
					it.copy(
						authsCount = viewModel.getInfoAuthsValue(dataBytes),
						sensorBatValue = batValue,
						restartsCount = viewModel.getInfoRestartsValue(dataBytes),
						rawCounter = viewModel.getInfoRawCounterValue(dataBytes),
						useCounter = viewModel.getInfoUseCounterValue(dataBytes),
						workTime = viewModel.getInfoWorkTimeValue(dataBytes),
						errorValue = viewModel.getErrorValue(dataBytes),
						connectionsCount = viewModel.getInfoConnectionsValue(dataBytes),
						isInfoReceived = true
					)
				}
			}

		}

		// The state is re-derived on every emission, but only when it is already CONNECTED or
		// STORE_MODE, so other states such as an ongoing connection are left untouched. For
		// example, detectionModeValue 0 gives STORE_MODE, and 2 gives CONNECTED.
		if (viewModel.sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTED ||
			viewModel.sharedUiState.value.connectionState == BleDeviceConnectionState.STORE_MODE) {
			if (viewModel.sharedUiState.value.detectionModeValue == 0) {
				viewModel._sharedUiState.update {
					it.copy(
						connectionState = BleDeviceConnectionState.STORE_MODE,
					)
				}
			} else {
				viewModel._sharedUiState.update {
					it.copy(
						connectionState = BleDeviceConnectionState.CONNECTED
					)
				}
			}
		}

		// The flag is set before the launch, so later emissions do not start a second send. The
		// job runs in a new scope that is not tied to viewModelScope.
		if (!viewModel.isAnalyticsDataSent && viewModel.sharedUiState.value.isInfoReceived == true &&
			viewModel.sharedUiState.value.isSettingsReceived == true &&
			viewModel.sharedUiState.value.isDataReceived == true) {
			viewModel!!.isAnalyticsDataSent = true
			CoroutineScope(Dispatchers.IO).launch {
				runAnalyticsJob(viewModel)
			}
		}
	}
}

/**
 * This is a thin entry point that lets the erase-success branch start OTA step two from a
 * coroutine.
 */
internal fun runOtaEraseJob(viewModel: BasSharedViewModel) {
	viewModel.OTAProgramStep2()
}

/**
 * This is a thin entry point that lets the verify-success branch start OTA step three from a
 * coroutine.
 */
internal fun runOtaVerifyJob(viewModel: BasSharedViewModel) {
	viewModel.OTAProgramStep3()
}

internal fun runAnalyticsJob(viewModel: BasSharedViewModel) {
	// The state is read once, so every field in the record comes from the same snapshot.
	val state = viewModel.sharedUiState.value
	AnalyticsDataService.sendSensorBasData(StatisticBasData(
		mac = state.sensorAddress,
		bat = state.sensorBatValue,
		fw = state.sensorFwValue,
		protocolFlag = state.protocolValue,
		angle = state.angleValue,
		state = state.stateValue,
		revo = state.revoValue,
		temp = state.tempValue,
		detectionMode = state.detectionModeValue,
		workTime = state.workTime,
		resetCount = state.restartsCount,
		connectionsCount = state.connectionsCount,
		passwordsCount = state.authsCount,
		rawCounter = state.rawCounter,
		error = state.errorValue,
		filterValue = state.filteringValue,
	))
}
