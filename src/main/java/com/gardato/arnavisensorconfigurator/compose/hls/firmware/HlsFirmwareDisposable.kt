/*
 * Cleanup for a DisposableEffect. On dispose it first switches the view model out of firmware
 * mode, then clears the current OTA command.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.firmware

import androidx.compose.runtime.DisposableEffectResult
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

internal class HlsFirmwareDisposable(
    private val viewModel: HlsSharedViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setFirmwareMode(false)
        viewModel.clearOTACurrentCommand()
    }
}
