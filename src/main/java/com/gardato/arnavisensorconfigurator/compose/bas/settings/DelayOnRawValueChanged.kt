/*
 * Runs on each edit of the delay-on field. It sets the changes flag and stores the unparsed text
 * in the view model; no parsing or clamping happens here.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.MutableState

import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel

private class DelayOnRawValueChanged(
    private val isHasChanges: MutableState<Boolean>,
    private val viewModel: BasSharedViewModel
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        isHasChanges.value = true
        viewModel.setDelayOnRawValue(newValue)
    }
}
