/*
 * Renders the frequency-mode options as dropdown menu items, one per entry of the options map in
 * the view state. Each item shows the entry's string value; a click sends the entry's integer key
 * to the view model and then collapses the menu.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.HlsSensorSettingsViewState

internal class FreqModeDropdownContent(
    private val settingsUiState: State<HlsSensorSettingsViewState>,
    private val viewModel: HlsSharedViewModel,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The map is read from state during composition, so the items are rebuilt when the options
        // change, in the map's iteration order. An empty map gives an empty menu.
        settingsUiState.value.freqModeOptions.entries.forEach { entry ->
            DropdownMenuItem(
                text = DropdownItemText(entry),
                onClick = DropdownItemOnClick(viewModel, entry),
            )
        }
    }
}

private fun DropdownItemText(entry: Map.Entry<Int, String>): @Composable () -> Unit = {
    Text(entry.value)
}

private fun DropdownItemOnClick(viewModel: HlsSharedViewModel, entry: Map.Entry<Int, String>): () -> Unit = {
    viewModel.onFreqModeSelectedChanged(entry.key)
    viewModel.onFreqModeExpandedChanged(false)
}
