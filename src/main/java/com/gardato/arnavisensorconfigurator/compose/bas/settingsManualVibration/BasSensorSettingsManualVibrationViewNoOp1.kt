/*
 * Singleton no-argument callback whose invoke does nothing, usable as a handler.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualVibration

object BasSensorSettingsManualVibrationViewNoOp1 : () -> Unit {
        override fun invoke() {}
    }
