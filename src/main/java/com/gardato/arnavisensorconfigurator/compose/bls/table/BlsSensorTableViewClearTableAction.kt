/*
 * Empties the fuel table, after clearing focus, then saves the emptied table to local storage so
 * the cleared state persists.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.table

import androidx.compose.ui.focus.FocusManager

import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

internal class BlsSensorTableViewClearTableAction(
    private val focusManager: FocusManager,
    private val viewModel: BlsSharedViewModel
) : () -> Unit {

    override fun invoke() {
        focusManager.clearFocus()
        viewModel.clearFuelTable()
        viewModel.saveTableDataToLocalStorage()
    }
}
