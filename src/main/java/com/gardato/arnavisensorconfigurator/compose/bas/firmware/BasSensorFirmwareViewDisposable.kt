package com.gardato.arnavisensorconfigurator.compose.bas.firmware

import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel

/** Cleanup for composable disposal that resets firmware mode and clears command. */
// Runs when the effect leaves composition. Firmware mode is switched off first, then the
// current OTA command is cleared.
fun onDisposeFirmwareMode(viewModel: BasSharedViewModel) {
    viewModel.setFirmwareMode(false)
    viewModel.clearOTACurrentCommand()
}
