/*
 * Builds one dropdown item for each advertising protocol option in the settings state. Each item's
 * label and click handler are made from that item's own entry, and clicks are passed on to the
 * view model.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BtsSensorSettingsViewState

internal class AdvProtocolMenuContent(
    private val settingsUiStateDelegate: State<BtsSensorSettingsViewState>,
    private val viewModel: BtsSharedViewModel,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // One menu item per advertising protocol option
        settingsUiStateDelegate.value.advProtocolOptions.forEach { entry ->
            DropdownMenuItem(
                text = { AdvProtocolItemText(entry)() },
                onClick = AdvProtocolItemClick(viewModel, entry),
            )
        }
    }
}
