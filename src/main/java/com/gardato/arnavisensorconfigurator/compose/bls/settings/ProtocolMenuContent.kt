package com.gardato.arnavisensorconfigurator.compose.bls.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BlsSensorSettingsViewState

/**
 * Body of the protocol dropdown menu, with one item per entry of protocolOptionsV2 in the map's
 * iteration order.
 */
internal class ProtocolMenuContent(
    private val settingsUiState: State<BlsSensorSettingsViewState>,
    private val isShowClosedProtocolWarning: MutableState<Boolean>,
    private val viewModel: BlsSharedViewModel,
) : @Composable ColumnScope.() -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        // Reads the state on each recomposition, so changed options rebuild the item list.
        for (entry in settingsUiState.value.protocolOptionsV2.entries) {
            DropdownMenuItem(
                text = sensorProtocolItemText(entry),
                onClick = sensorProtocolItemOnClick(entry, isShowClosedProtocolWarning, viewModel)
            )
        }
    }

}
