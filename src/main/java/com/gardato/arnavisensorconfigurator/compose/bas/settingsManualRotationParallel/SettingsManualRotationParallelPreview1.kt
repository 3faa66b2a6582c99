/*
 * Shows the manual rotation parallel settings view, called with no arguments, in the IDE preview
 * pane.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationParallel

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
private fun SettingsManualRotationParallelPreview1() {
    BasSensorSettingsManualRotationParallelView()
}
