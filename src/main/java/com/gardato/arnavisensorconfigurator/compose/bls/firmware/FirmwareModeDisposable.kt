/*
 * DisposableEffect cleanup that, on dispose, switches firmware mode off in the shared view model
 * and clears its current OTA command.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.firmware

import androidx.compose.runtime.DisposableEffectResult

import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

class FirmwareModeDisposable(private val viewModel: BlsSharedViewModel) :
    DisposableEffectResult {
    override fun dispose() {
        viewModel.setFirmwareMode(false)
        viewModel.clearOTACurrentCommand()
    }
}
