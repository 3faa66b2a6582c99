/*
 * Stores each edit of the maximum-counter text unparsed; parsing and clamping happen only in
 * MaxCounterFocusChange.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

internal class MaxCounterValueChange(
    private val viewModel: HlsSharedViewModel,
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        viewModel.setMaxCounterRawValue(newValue)
    }
}
