package com.gardato.arnavisensorconfigurator.compose.bas.service

import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

private class FirmwareClickIfConfirmed(
    private val onFirmwareClick: () -> Unit,
    private val sharedUiState: State<BasSensorSharedState>
) : () -> Unit {
    override fun invoke() {
        // Firmware action runs only on an explicit true; null is ignored.
        if (basSensorServiceViewState(sharedUiState).isPasswordConfirmed() == true) {
            onFirmwareClick()
        }
    }
}
