/*
 * Closes the adv power dropdown by passing false, collapsed, to the shared view model.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel

private class AdvPowerCollapseAction(private val viewModel: BgsSharedViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onAdvPowerExpandedChanged(false)
    }
}
