/*
 * Opens the restart dialog only when the password flag is exactly true, and otherwise the click
 * does nothing.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.service

import androidx.compose.runtime.MutableState

import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

fun restartClick(
    isShowRestartDialog: MutableState<Boolean>,
    sharedUiState: BasSensorSharedState
) {
    if (sharedUiState.isPasswordConfirmed == true) {
        isShowRestartDialog.value = true
    }
}
