package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.tooling.preview.Preview
import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

// Closes the manual mode dialog, saves the settings and switches the sensor to manual mode.
private fun onManualConfirmEvent(model: BasSharedViewModel, onConfirmed: () -> Unit) {
    model.setSettingsShowManualModeDialogState(false)
    model.saveSettings()
    model.setReverseManualMode(false)
    model.enableManualSensor()
    // Runs last, after the dialog is closed and the manual switch is requested.
    onConfirmed()
}

// Closes the manual mode dialog and restores the previously selected detection mode, if any.
private fun onManualCancelEvent(model: BasSharedViewModel, previousDetectionMode: MutableIntState) {
    model.setSettingsShowManualModeDialogState(false)
    // A negative value means no earlier mode was recorded, so the current selection is kept.
    if (previousDetectionMode.intValue >= 0) {
        model.onDetectionModeSelectedChanged(previousDetectionMode.intValue)
    }
}

@Composable
@Preview
fun BasSensorSettingsViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorSettingsView()
    }
}
/**
 * Renders at 320x480 dp, portrait, to check the layout on a narrow screen.
 */
@Composable
@Preview(
    device = "spec:shape = Normal,width=320,height=480,unit=dp,dpi=420"
)
fun BasSensorSettingsViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorSettingsView()
    }
}
/**
 * Same screen in landscape at 480x320 dp.
 */
@Composable
@Preview(
    device = "spec:shape = Normal,width=480,height=320,unit=dp,dpi=420"
)
fun BasSensorSettingsViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorSettingsView()
    }
}
