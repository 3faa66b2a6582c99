/*
 * Callback that clears focus, empties the fuel table through the view model, and then persists the
 * result so that the emptied table is what gets stored.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.table

import androidx.compose.ui.focus.FocusManager

import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

internal class ClearFuelTable(
    private val focusManager: FocusManager,
    private val viewModel: HlsSharedViewModel,
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
        viewModel.clearFuelTable()
        viewModel.saveTableDataToLocalStorage()
    }
}
