/*
 * Runs the firmware callback only when the shared state's password flag is exactly true, and
 * otherwise ignores the click.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.service

import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

fun firmwareClick(
    onFirmwareClick: () -> Unit,
    sharedUiState: BasSensorSharedState
) {
    if (sharedUiState.isPasswordConfirmed == true) {
        onFirmwareClick()
    }
}
