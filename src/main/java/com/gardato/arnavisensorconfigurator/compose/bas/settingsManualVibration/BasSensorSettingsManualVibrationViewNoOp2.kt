/*
 * Another singleton no-argument callback; invoking it has no effect.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualVibration

object BasSensorSettingsManualVibrationViewNoOp2 : () -> Unit {
        override fun invoke() {}
    }
