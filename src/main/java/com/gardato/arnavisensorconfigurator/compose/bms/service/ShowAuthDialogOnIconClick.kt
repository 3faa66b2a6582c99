package com.gardato.arnavisensorconfigurator.compose.bms.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BmsSensorSharedState

/**
 * Click handler for the lock icon that opens the auth dialog only while the password is
 * unconfirmed. Once it is confirmed, the click does nothing.
 */
internal class ShowAuthDialogOnIconClick(
    private val isShowAuthDialog: MutableState<Boolean>,
    private val sharedUiState: State<BmsSensorSharedState>
) : () -> Unit {

    override fun invoke() {
        // Comparing with != true treats both false and null as unconfirmed.
        if (sharedUiState.value.isPasswordConfirmed != true) {
            isShowAuthDialog.value = true
        }
    }
}
