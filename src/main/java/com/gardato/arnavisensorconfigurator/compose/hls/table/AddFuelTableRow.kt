/*
 * Callback for a () -> Unit slot that clears focus, has the view model append a fuel table row,
 * and then persists the table.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.table

import androidx.compose.ui.focus.FocusManager

import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

internal class AddFuelTableRow(
    private val focusManager: FocusManager,
    private val viewModel: HlsSharedViewModel,
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
        viewModel.addFuelTableRow()
        viewModel.saveTableDataToLocalStorage()
    }
}
