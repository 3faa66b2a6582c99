/*
 * A shared Boolean callback that ignores the value it receives.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.welcome

object BasSensorWelcomeViewSwitchHandler : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
