/*
 * Click action that forwards to the firmware callback only once the password is confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.service

import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BtsSensorSharedState

private class BtsSensorServiceViewFirmwareAction(
    private val onFirmwareClick: () -> Unit,
    private val sharedUiState: State<BtsSensorSharedState>
) : Function0<Unit> {
    override fun invoke() {
        // A null or false flag leaves the click ignored.
        if (sharedUiState.value.isPasswordConfirmed == true) {
            onFirmwareClick()
        }
    }
}
