/*
 * Supplies a singleton callback that accepts a Boolean and ignores it.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManual

internal object BasSensorSettingsManualViewLambda5 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
