/*
 * Click handler that opens the auth dialog only while the shared BMS state has not confirmed the
 * password.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BmsSensorSharedState

internal class BmsShowAuthDialogIfUnconfirmed(
    private val isShowAuthDialog: MutableState<Boolean>,
    private val sharedUiStateDelegate: State<BmsSensorSharedState>,
) : () -> Unit {

    override fun invoke() {
        // Null counts as unconfirmed, so only an explicit true skips the dialog.
        if (sharedUiStateDelegate.value.isPasswordConfirmed != true) {
            isShowAuthDialog.value = true
        }
    }
}
