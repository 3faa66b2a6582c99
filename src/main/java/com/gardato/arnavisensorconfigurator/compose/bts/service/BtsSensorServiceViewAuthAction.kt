/*
 * Click action that opens the authentication dialog only while the shared state's password flag is
 * not true.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BtsSensorSharedState

private class BtsSensorServiceViewAuthAction(
    private val isShowAuthDialog: MutableState<Boolean>,
    private val sharedUiState: State<BtsSensorSharedState>
) : Function0<Unit> {
    override fun invoke() {
        // A null flag counts as unconfirmed, so the dialog opens for both null and false.
        if (sharedUiState.value.isPasswordConfirmed != true) {
            isShowAuthDialog.value = true
        }
    }
}
