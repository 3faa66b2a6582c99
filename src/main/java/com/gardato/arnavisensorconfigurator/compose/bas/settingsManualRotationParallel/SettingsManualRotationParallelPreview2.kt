/*
 * A second preview that renders the same settings view with no arguments, like the first preview.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationParallel

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
private fun SettingsManualRotationParallelPreview2() {
    BasSensorSettingsManualRotationParallelView()
}
