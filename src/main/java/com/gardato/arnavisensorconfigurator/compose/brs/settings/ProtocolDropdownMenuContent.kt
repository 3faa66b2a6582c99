/*
 * Fills the protocol dropdown with one item per entry in the settings state's protocolOptions,
 * giving each item a text composable and a click handler built from that entry.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.sharedModel.BrsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BrsSensorSettingsViewState

class ProtocolDropdownMenuContent(
    private val settingsUiState: State<BrsSensorSettingsViewState>,
    private val isShowClosedProtocolWarning: MutableState<Boolean>,
    private val viewModel: BrsSharedViewModel
) : @Composable ColumnScope.() -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        // Items follow the iteration order of protocolOptions, and an empty collection gives an
        // empty menu; every click handler shares the same warning flag and view model.
        settingsUiState.value.protocolOptions.forEach { entry ->
            DropdownMenuItem(
                text = ProtocolEntryItemText(entry),
                onClick = ProtocolEntryItemClick(entry, isShowClosedProtocolWarning, viewModel)
            )
        }
    }
}
