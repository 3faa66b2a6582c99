package com.gardato.arnavisensorconfigurator.compose.bms.settings

import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel

internal class RpmMaxValueChanged(
    val viewModel: BmsSharedViewModel,
) : Function1<String, Unit> {
    /**
     * Raw text is stored unchanged; no range check happens until focus is lost.
     */
    override operator fun invoke(newValue: String) {
        viewModel.setRpmMaxRawValue(newValue)
        return Unit
    }
}
