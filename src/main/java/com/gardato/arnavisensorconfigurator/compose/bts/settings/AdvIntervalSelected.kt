/*
 * Callback for a picked advertising interval that passes the value to the view model, then hides
 * the counter dialog through the shared flag.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.settings

import androidx.compose.runtime.MutableState
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel

internal class AdvIntervalSelected(
    private val viewModel: BtsSharedViewModel,
    private val isShowAdvIntervalCounterDialog: MutableState<Boolean>,
) : (Int) -> Unit {
    override fun invoke(newValue: Int) {
        viewModel.onAdvIntervalChanged(newValue)
        // The dialog is hidden only after onAdvIntervalChanged returns.
        isShowAdvIntervalCounterDialog.value = false
    }
}
