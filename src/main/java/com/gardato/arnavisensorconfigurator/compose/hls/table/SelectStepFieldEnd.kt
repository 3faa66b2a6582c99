/*
 * Callback that asks the view model to move the raw step selection to its end, and then requests
 * focus for the step text field.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.table

import androidx.compose.ui.focus.FocusRequester

import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

internal class SelectStepFieldEnd(
    private val viewModel: HlsSharedViewModel,
    private val stepTextFieldFocusRequester: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        viewModel.setFuelTableRawStepSelectionToEnd()
        stepTextFieldFocusRequester.requestFocus()
    }
}
