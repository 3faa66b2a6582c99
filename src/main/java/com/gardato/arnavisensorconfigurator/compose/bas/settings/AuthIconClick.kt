/*
 * Click handler that asks for the auth dialog by setting its flag, and does nothing once the
 * password is confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class AuthIconClick(
    private val isShowAuthDialog: MutableState<Boolean>,
    private val sharedUiState: State<BasSensorSharedState>,
) : Function0<Unit> {
    override fun invoke() {
        // A null flag also counts as unconfirmed.
        if (sharedUiState.value.isPasswordConfirmed != true) {
            isShowAuthDialog.value = true
        }
    }
}
