package com.gardato.arnavisensorconfigurator.compose.bas.firmware

import androidx.compose.runtime.DisposableEffectResult

import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel

/** Cleanup effect for composable disposal that resets firmware mode and clears command. */
internal data class BasSensorFirmwareViewDisposable(val viewModel: BasSharedViewModel) {
    /**
     * Cleanup effect for composable disposal that resets firmware mode and clears command.
     */
    operator fun invoke(): DisposableEffectResult = object : DisposableEffectResult {
        // Runs when the effect leaves composition. Firmware mode is switched off first, then the
        // current OTA command is cleared.
        override fun dispose() {
            viewModel.firmwareMode = false
            viewModel.clearOTACurrentCommand()
        }
    }
}
