/*
 * Callback that clears focus, has the view model drop the table's final row, and then persists the
 * table to local storage.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.table

import androidx.compose.ui.focus.FocusManager

import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

internal class RemoveLastFuelTableRow(
    private val focusManager: FocusManager,
    private val viewModel: HlsSharedViewModel,
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
        viewModel.removeLastFuelTableRow()
        viewModel.saveTableDataToLocalStorage()
    }
}
