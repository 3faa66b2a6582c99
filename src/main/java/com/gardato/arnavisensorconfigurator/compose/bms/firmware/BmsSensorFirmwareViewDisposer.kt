/*
 * When the enclosing effect leaves composition, it turns firmware mode off on the shared view
 * model and then clears the current OTA command.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.firmware

import androidx.compose.runtime.DisposableEffectResult

import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel

private class BmsSensorFirmwareViewDisposer(
    private val viewModel: BmsSharedViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setFirmwareMode(false)
        viewModel.clearOTACurrentCommand()
    }
}
