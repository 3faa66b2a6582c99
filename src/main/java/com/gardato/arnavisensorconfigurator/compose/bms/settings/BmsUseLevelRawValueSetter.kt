/*
 * Passes the raw edited use-level text to the view model unchanged, leaving parsing and clamping
 * to the focus-lost handler.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel

internal fun useLevelChanged(
    viewModel: BmsSharedViewModel,
    newRawValueString: String,
) {
    viewModel.setUseLevelRawValue(newRawValueString)
}
