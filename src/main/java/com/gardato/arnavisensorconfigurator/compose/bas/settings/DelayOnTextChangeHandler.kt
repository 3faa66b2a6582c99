/*
 * Builds the delay-on text-change callback. It sets isHasChanges and stores the typed text
 * unchecked; clamping happens only when focus is lost.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.MutableState

import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel

private fun DelayOnTextChangeHandler(
    isHasChanges: MutableState<Boolean>,
    viewModel: BasSharedViewModel
): (String) -> Unit = {
    isHasChanges.value = true
    viewModel.setDelayOnRawValue(it)
}
