/*
 * Cleanup result for a Compose DisposableEffect: when the effect leaves composition, firmware mode
 * is switched off in the shared view model and the current OTA command is cleared.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.firmware

import androidx.compose.runtime.DisposableEffectResult
import com.gardato.arnavisensorconfigurator.sharedModel.BrsSharedViewModel

class FirmwareModeDisposable(
    private val viewModel: BrsSharedViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setFirmwareMode(false)
        viewModel.clearOTACurrentCommand()
    }
}
