/*
 * Opens the authentication dialog when invoked, but only while the shared state shows the password
 * as not confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.HlsSensorSharedState

internal class HlsSensorServiceViewAuthCheck(
    private val isShowAuthDialog: MutableState<Boolean>,
    private val sharedUiState: State<HlsSensorSharedState>
) : () -> Unit {
    override fun invoke() {
        // The check is != true, so both false and null count as unconfirmed and set the dialog
        // flag.
        if (sharedUiState.value.isPasswordConfirmed != true) {
            isShowAuthDialog.value = true
        }
    }
}
