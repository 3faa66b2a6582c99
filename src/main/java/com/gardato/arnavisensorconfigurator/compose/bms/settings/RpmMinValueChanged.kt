package com.gardato.arnavisensorconfigurator.compose.bms.settings

import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel

internal class RpmMinValueChanged(
    val viewModel: BmsSharedViewModel,
) : Function1<String, Unit> {
    /**
     * Each keystroke stores unvalidated text; clamping happens only on focus loss.
     */
    override operator fun invoke(newValue: String) {
        viewModel.setRpmMinValueRawValue(newValue)
        return Unit
    }
}
