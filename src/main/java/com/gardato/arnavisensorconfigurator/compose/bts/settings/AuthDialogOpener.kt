/*
 * No-argument callback that shows the auth dialog unless the shared sensor state says the password
 * is already confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BtsSensorSharedState

internal class AuthDialogOpener(
    private val isShowAuthDialog: MutableState<Boolean>,
    private val sharedUiState: State<BtsSensorSharedState>,
) : () -> Unit {
    override fun invoke() {
        // A null confirmation counts as unconfirmed, so only true keeps the dialog hidden; this
        // class never sets the flag back to false.
        if (sharedUiState.value.isPasswordConfirmed != true) {
            isShowAuthDialog.value = true
        }
    }
}
