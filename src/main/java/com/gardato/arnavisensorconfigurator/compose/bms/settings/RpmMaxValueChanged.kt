/*
 * Keeps each rpm max edit as raw text; checking happens only on focus loss.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel

internal fun rpmMaxChanged(
    viewModel: BmsSharedViewModel,
    newRawValueString: String,
) {
    viewModel.setRpmMaxRawValue(newRawValueString)
}
