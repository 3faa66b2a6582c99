/*
 * Text-change handler for the upThrRawValue field. Each edit flags isHasChanges and passes the
 * text through unvalidated, leaving clamping to UpThrFocusCommitCallback on blur.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.MutableState

import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel

private class UpThrRawValueChangeCallback(
    private val isHasChanges: MutableState<Boolean>,
    private val viewModel: BasSharedViewModel,
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        isHasChanges.value = true
        viewModel.setUpThrRawValue(newValue)
    }
}
