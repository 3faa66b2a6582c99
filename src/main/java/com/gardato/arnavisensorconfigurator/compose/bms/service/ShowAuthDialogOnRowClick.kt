package com.gardato.arnavisensorconfigurator.compose.bms.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BmsSensorSharedState

/**
 * Row click handler that sets the auth-dialog flag while the password is unconfirmed, covering
 * both false and null. It never resets the flag itself, and once the password is confirmed the
 * click has no effect.
 */
internal class ShowAuthDialogOnRowClick(
    private val isShowAuthDialog: MutableState<Boolean>,
    private val sharedUiState: State<BmsSensorSharedState>
) : () -> Unit {

    override fun invoke() {
        if (sharedUiState.value.isPasswordConfirmed != true) {
            isShowAuthDialog.value = true
        }
    }
}
