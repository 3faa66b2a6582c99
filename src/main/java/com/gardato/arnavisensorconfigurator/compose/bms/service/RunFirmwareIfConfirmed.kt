package com.gardato.arnavisensorconfigurator.compose.bms.service

import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BmsSensorSharedState

/**
 * Wraps a firmware click handler so that it runs only when the shared state reports the password
 * as confirmed. False or null skips the call.
 */
internal class RunFirmwareIfConfirmed(
    private val onFirmwareClick: () -> Unit,
    private val sharedUiState: State<BmsSensorSharedState>
) : () -> Unit {

    override fun invoke() {
        // The state is read on each click, so a later confirmation takes effect without rebuilding
        // this object.
        if (sharedUiState.value.isPasswordConfirmed == true) {
            onFirmwareClick.invoke()
        }
    }
}
