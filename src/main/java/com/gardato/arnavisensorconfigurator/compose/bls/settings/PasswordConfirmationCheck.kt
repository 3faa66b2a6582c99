/*
 * Opens the auth dialog when invoked, unless the shared state shows the password as confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BlsSensorSharedState

internal class PasswordConfirmationCheck(
    private val isShowAuthDialog: MutableState<Boolean>,
    private val sharedUiState: State<BlsSensorSharedState>
) : () -> Unit {
    override fun invoke() {
        // Any value other than true opens the dialog; the flag is never set back to false here.
        if (sharedUiState.value.isPasswordConfirmed != true) {
            isShowAuthDialog.value = true
        }
    }
}
