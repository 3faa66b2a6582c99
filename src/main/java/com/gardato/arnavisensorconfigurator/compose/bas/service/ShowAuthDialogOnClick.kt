/*
 * Opens the authentication dialog on a click unless the password is already confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.service

import androidx.compose.runtime.MutableState

import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

fun needAuthClick(
    isShowAuthDialog: MutableState<Boolean>,
    sharedUiState: BasSensorSharedState
) {
    // Any value other than true counts as unconfirmed.
    if (sharedUiState.isPasswordConfirmed != true) {
        isShowAuthDialog.value = true
    }
}
