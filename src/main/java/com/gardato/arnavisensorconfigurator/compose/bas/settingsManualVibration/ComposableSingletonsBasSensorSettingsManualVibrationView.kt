/*
 * Holds two singleton composable lambdas that each show BasSensorSettingsManualVibrationView with
 * no arguments.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualVibration

import androidx.compose.runtime.Composable

object ComposableSingletonsBasSensorSettingsManualVibrationView {
    /**
     * As a val on an object, each read returns this same lambda instance.
     */
    internal val lambda1: @Composable () -> Unit = {
        BasSensorSettingsManualVibrationView()
    }

    internal val lambda2: @Composable () -> Unit = {
        BasSensorSettingsManualVibrationView()
    }
}
