/*
 * A text-change callback that stores the raw net address string unchecked; clamping and the
 * numeric update happen later, when the field loses focus.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

internal class NetAddressChanged(
    private val viewModel: HlsSharedViewModel,
) : Function1<String, Unit> {

    override fun invoke(newValue: String) {
        viewModel.setNetAddressRawValue(newValue)
    }
}
