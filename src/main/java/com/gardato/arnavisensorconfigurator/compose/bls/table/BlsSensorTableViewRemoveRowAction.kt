/*
 * Drops the last row of the fuel table, after clearing focus, then saves the table to local
 * storage so the removal persists.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.table

import androidx.compose.ui.focus.FocusManager

import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

internal class BlsSensorTableViewRemoveRowAction(
    private val focusManager: FocusManager,
    private val viewModel: BlsSharedViewModel
) : () -> Unit {

    override fun invoke() {
        focusManager.clearFocus()
        viewModel.removeLastFuelTableRow()
        viewModel.saveTableDataToLocalStorage()
    }
}
