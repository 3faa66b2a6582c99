/*
 * Click action that opens the authorization dialog by raising its shared flag, but only while the
 * password is not yet confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BrsSensorSharedState

class RequestAuthDialogAction(
    private val isShowAuthDialog: MutableState<Boolean>,
    private val sharedUiState: State<BrsSensorSharedState>
) : () -> Unit {
    override fun invoke() {
        // A null confirmation counts as unconfirmed; once it is confirmed, the call does nothing.
        if (sharedUiState.value.isPasswordConfirmed != true) {
            isShowAuthDialog.value = true
        }
    }
}
