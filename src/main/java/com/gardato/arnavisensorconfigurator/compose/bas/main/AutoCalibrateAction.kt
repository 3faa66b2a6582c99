/*
 * Wraps the view model's auto-calibrate command as a no-argument function, so it can be passed as
 * a click callback.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel

internal class AutoCalibrateAction(
    private val viewModel: BasSharedViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.autoCalibrateCommand()
    }
}
