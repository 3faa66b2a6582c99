/*
 * Disposal step that turns firmware mode off on the view model, then clears its current OTA
 * command.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.firmware

import androidx.compose.runtime.DisposableEffectResult

import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel

internal class FirmwareModeDisposable(
    private val viewModel: BtsSharedViewModel
) : DisposableEffectResult {
    /**
     * Runs when the owning DisposableEffect is disposed or restarted.
     */
    override fun dispose() {
        viewModel.setFirmwareMode(false)
        viewModel.clearOTACurrentCommand()
    }
}
