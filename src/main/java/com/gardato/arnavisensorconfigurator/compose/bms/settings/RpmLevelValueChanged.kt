package com.gardato.arnavisensorconfigurator.compose.bms.settings

import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel

internal class RpmLevelValueChanged(
    val viewModel: BmsSharedViewModel,
) : Function1<String, Unit> {
    /**
     * Keeps the typed text as is; parsing and clamping wait for focus loss.
     */
    override operator fun invoke(newValue: String) {
        viewModel.setRpmLevelRawValue(newValue)
        return Unit
    }
}
