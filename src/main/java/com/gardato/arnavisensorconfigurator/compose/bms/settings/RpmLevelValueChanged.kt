/*
 * Stores the rpm level text exactly as typed; no parsing or range check happens here.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel

internal fun rpmLevelChanged(
    viewModel: BmsSharedViewModel,
    newRawValueString: String,
) {
    viewModel.setRpmLevelRawValue(newRawValueString)
}
