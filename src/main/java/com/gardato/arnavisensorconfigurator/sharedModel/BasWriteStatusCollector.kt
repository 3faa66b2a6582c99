/*
 * Maps write acknowledgements for the password, settings and command characteristics onto the
 * shared UI state. A settings or command write resets isSettingsReceived whether it succeeded or
 * not, and only a successful write also calls clearSettingsData. The connection's stored write
 * status is cleared after every status that carries a UUID.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.BleDeviceCharacteristicWriteStatus
import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class BasWriteStatusCollector(
	private val viewModel: BasSharedViewModel
) : FlowCollector<BleDeviceCharacteristicWriteStatus> {
	override suspend fun emit(data: BleDeviceCharacteristicWriteStatus) {
		// A status without a UUID is ignored entirely, and its stored write status is left in
		// place.
		if (data.uuid != null) {
			when (data.uuid) {
				SensorsCharacteristicsUuidService.BAS_PASSWORD.uuid -> {
					viewModel._sharedUiState.update {
						it.copy(
							isPasswordConfirmed = data.status,
							passwordConfirmedPopupStatus = data.status
						)
					}
				}
				SensorsCharacteristicsUuidService.BAS_SETTINGS.uuid -> {
					if (data.status == true) {
						viewModel.clearSettingsData()
					}

					viewModel._sharedUiState.update {
						it.copy(
							isSettingsUpdated = data.status,
							isSettingsReceived = false
						)
					}
				}
				SensorsCharacteristicsUuidService.BAS_COMNMAND.uuid -> {
					if (data.status == true) {
						viewModel.clearSettingsData()
					}

					viewModel._sharedUiState.update {
						it.copy(
							isCommandSent = data.status,
							isSettingsReceived = false
						)
					}
				}
			}

			viewModel.bleDeviceConnection?.clearCharacteristicWriteStatus()
		}
	}
}
