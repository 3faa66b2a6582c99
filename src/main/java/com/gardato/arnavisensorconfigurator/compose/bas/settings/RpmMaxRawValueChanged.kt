/*
 * Runs on each edit of the maximum-rpm field. It sets the changes flag and passes the unparsed
 * text straight to the view model without validation.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.MutableState

import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel

private class RpmMaxRawValueChanged(
    private val isHasChanges: MutableState<Boolean>,
    private val viewModel: BasSharedViewModel
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        isHasChanges.value = true
        viewModel.setRpmMaxRawValue(newValue)
    }
}
