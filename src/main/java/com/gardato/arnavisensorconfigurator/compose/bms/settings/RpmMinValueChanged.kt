/*
 * Saves the rpm min text as typed; nothing is parsed or clamped here.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel

internal fun rpmMinChanged(
    viewModel: BmsSharedViewModel,
    newRawValueString: String,
) {
    viewModel.setRpmMinValueRawValue(newRawValueString)
}
