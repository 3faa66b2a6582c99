/*
 * Wraps a firmware callback so that invoking it forwards to onFirmwareClick only when the shared
 * state reports the password as confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.service

import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.HlsSensorSharedState

internal class HlsSensorServiceViewFirmwareClick(
    private val onFirmwareClick: () -> Unit,
    private val sharedUiState: State<HlsSensorSharedState>
) : () -> Unit {
    override fun invoke() {
        // A null or false confirmation drops the click silently, with no dialog or feedback.
        if (sharedUiState.value.isPasswordConfirmed == true) {
            onFirmwareClick()
        }
    }
}
