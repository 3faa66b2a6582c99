/*
 * Same check as ShowAuthDialogIfUnconfirmed: invoking it raises isShowAuthDialog unless
 * isPasswordConfirmed is true in the shared state.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BlsSensorSharedState

class ShowAuthDialogIfUnconfirmed2(
    private val isShowAuthDialog: MutableState<Boolean>,
    private val sharedUiState: State<BlsSensorSharedState>
) : () -> Unit {
    override fun invoke() {
        // No args, uses the captured state.
        if (sharedUiState.value.isPasswordConfirmed != true) {
            // If the flag is already true it just stays true; nothing here resets it.
            isShowAuthDialog.value = true
        }
    }
}
