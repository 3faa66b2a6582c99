/*
 * Wraps a firmware click so it runs only once the shared state marks the password as confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.service

import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BlsSensorSharedState

class FirmwareClickIfConfirmed(
    private val onFirmwareClick: () -> Unit,
    private val sharedUiState: State<BlsSensorSharedState>
) : () -> Unit {
    override fun invoke() {
        // No args, uses the captured state.
        if (sharedUiState.value.isPasswordConfirmed == true) {
            // A null flag counts as unconfirmed, so the click is skipped.
            onFirmwareClick()
        }
    }
}
