/*
 * Passes every raw step edit, with its selection, to the view model unvalidated; clamping happens
 * only when the step field loses focus.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.table

import androidx.compose.ui.text.input.TextFieldValue

import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

internal class BlsSensorTableViewStepRawChangeHandler(
    private val viewModel: BlsSharedViewModel
) : (TextFieldValue) -> Unit {

    override fun invoke(value: TextFieldValue) {
        viewModel.setFuelTableRawStep(value)
    }
}
