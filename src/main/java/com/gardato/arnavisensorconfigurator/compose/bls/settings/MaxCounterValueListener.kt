/*
 * Forwards each edit of the max counter text to the view model unchanged.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.settings

import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

internal class MaxCounterValueListener(
    private val viewModel: BlsSharedViewModel
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        // Nothing is validated here; MaxCounterFocusLostListener clamps the value when focus is
        // lost.
        viewModel.setMaxCounterRawValue(newValue)
    }
}
