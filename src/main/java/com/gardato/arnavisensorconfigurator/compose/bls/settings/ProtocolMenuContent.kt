/*
 * Fills the protocol dropdown with one item for each entry in protocolOptionsV2, in the map's
 * iteration order. Each item's label and click handler come from the two factory functions below.
 * A click either selects the protocol or raises the warning flag, and in both cases it collapses
 * the menu.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BlsSensorSettingsViewState

@Composable
internal fun ColumnScope.ProtocolMenuContent(
    settingsUiState: State<BlsSensorSettingsViewState>,
    isShowClosedProtocolWarning: MutableState<Boolean>,
    viewModel: BlsSharedViewModel,
) {
        // Keys are the codes passed to onProtocolSelectedChanged; values are the labels shown.
        for (entry in settingsUiState.value.protocolOptionsV2.entries) {
            DropdownMenuItem(
                text = sensorProtocolItemText(entry),
                onClick = sensorProtocolItemOnClick(entry, isShowClosedProtocolWarning, viewModel)
            )
        }

}

internal fun sensorProtocolItemText(entry: Map.Entry<Int, String>): @Composable () -> Unit = {
    Text(entry.value)
}

// "Закрытый" (key 0) is chosen only through the warning dialog, which selects it on confirm.
internal fun sensorProtocolItemOnClick(
    entry: Map.Entry<Int, String>,
    isShowClosedProtocolWarning: MutableState<Boolean>,
    viewModel: BlsSharedViewModel,
): () -> Unit = {
    if (entry.key == 0) {
        // The selection stays unchanged until the warning dialog is confirmed.
        isShowClosedProtocolWarning.value = true
    } else {
        // For example, clicking the entry with key 2 selects protocol 2 immediately.
        viewModel.onProtocolSelectedChanged(entry.key)
    }
    viewModel.onProtocolExpandedChanged(false)
}
