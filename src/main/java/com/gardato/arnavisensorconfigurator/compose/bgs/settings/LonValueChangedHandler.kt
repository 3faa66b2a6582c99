package com.gardato.arnavisensorconfigurator.compose.bgs.settings

import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel

/**
 * Handles the Lon field's value change: stores the raw text input
 * as typed; it is converted and clamped on focus loss.
 */
internal class LonValueChangedHandler(
    private val viewModel: BgsSharedViewModel,
) : (String) -> Unit {

    override fun invoke(newValue: String) {
        // No parsing here, so partial input like "-" or "12." stays editable until focus leaves.
        viewModel.setLonRawValue(newValue)
    }
}
