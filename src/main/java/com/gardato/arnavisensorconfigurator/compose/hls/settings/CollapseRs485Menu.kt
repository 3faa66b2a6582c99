/*
 * A no-argument callback that closes the RS-485 mode menu by reporting expanded as false to the
 * view model.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

internal class CollapseRs485Menu(
    private val viewModel: HlsSharedViewModel,
) : Function0<Unit> {

    override fun invoke() {
        viewModel.onRs485ModeExpandedChanged(false)
    }
}
