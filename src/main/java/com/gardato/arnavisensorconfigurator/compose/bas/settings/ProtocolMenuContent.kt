/*
 * Builds the item list for the protocol dropdown from the settings view state. It adds one menu
 * item per option, showing the option's label and selecting by the option's key.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BasSensorSettingsViewState

/**
 * Clicking an item records its key in the view model and flags unsaved changes. It sets the
 * closed-protocol warning on only for key 0 and turns it off for any other key.
 */
@Composable
internal fun ProtocolMenuContent(
    settingsUiState: State<BasSensorSettingsViewState>,
    isShowClosedProtocolWarning: MutableState<Boolean>,
    viewModel: BasSharedViewModel,
    isHasChanges: MutableState<Boolean>,
): @Composable (ColumnScope.() -> Unit) = {
    val settings = settingsUiState.value
    settings.protocolOptionsV2.forEach { (value, label) ->
        DropdownMenuItem(
            text = { Text(label) },
            onClick = {
                isShowClosedProtocolWarning.value = value == 0
                viewModel.onProtocolSelectedChanged(value)
                isHasChanges.value = true
            },
        )
    }
}
