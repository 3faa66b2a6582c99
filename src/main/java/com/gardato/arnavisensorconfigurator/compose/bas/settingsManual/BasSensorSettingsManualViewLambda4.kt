/*
 * Defines a singleton callback with no parameters that performs no action.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManual

internal object BasSensorSettingsManualViewLambda4 : () -> Unit {
    override fun invoke() {}
}
