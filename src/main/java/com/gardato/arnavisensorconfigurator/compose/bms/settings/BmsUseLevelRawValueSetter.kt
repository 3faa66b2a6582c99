package com.gardato.arnavisensorconfigurator.compose.bms.settings

import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel

internal class BmsUseLevelRawValueSetter(
    private val viewModel: BmsSharedViewModel,
) : (String) -> Unit {

    /**
     * Stores the text exactly as typed; cleaning waits until focus is lost.
     */
    override fun invoke(newValue: String) {
        viewModel.useLevelRawValue = newValue
    }
}
