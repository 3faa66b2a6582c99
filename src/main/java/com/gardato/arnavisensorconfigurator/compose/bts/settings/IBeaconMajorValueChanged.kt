/*
 * Passes each edit of the iBeacon major field to the view model as raw text, without parsing or
 * clamping it.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.settings

import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel

internal class IBeaconMajorValueChanged(
    private val viewModel: BtsSharedViewModel,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        viewModel.onIBeaconMajorGroupRawValueChanged(it)
    }
}
