/*
 * Asks the view model to move the raw step selection to its end, then requests focus for the step
 * field, in that order.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.table

import androidx.compose.ui.focus.FocusRequester

import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

internal class BlsSensorTableViewStepFocusAction(
    private val viewModel: BlsSharedViewModel,
    private val stepTextFieldFocusRequester: FocusRequester
) : () -> Unit {

    override fun invoke() {
        viewModel.setFuelTableRawStepSelectionToEnd()
        stepTextFieldFocusRequester.requestFocus()
    }
}
