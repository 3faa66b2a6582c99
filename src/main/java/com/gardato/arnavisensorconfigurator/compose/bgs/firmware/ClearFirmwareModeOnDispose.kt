/*
 * Acts as a DisposableEffect cleanup. When Compose disposes the effect, it turns firmware mode off
 * and then clears the current OTA command on the shared view model.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.firmware

import androidx.compose.runtime.DisposableEffectResult

import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel

internal class ClearFirmwareModeOnDispose(
    private val viewModel: BgsSharedViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setFirmwareMode(false)
        viewModel.clearOTACurrentCommand()
    }
}
