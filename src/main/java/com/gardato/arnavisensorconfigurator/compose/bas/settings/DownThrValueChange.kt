/*
 * Builds a text-change handler that flags unsaved changes and stores the typed down threshold text
 * without parsing or clamping it.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.MutableState
import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel

private fun downThrValueChange(
    isHasChanges: MutableState<Boolean>,
    viewModel: BasSharedViewModel
): (String) -> Unit =
    { value ->
        isHasChanges.value = true
        viewModel.setDownThrRawValue(value)
    }
