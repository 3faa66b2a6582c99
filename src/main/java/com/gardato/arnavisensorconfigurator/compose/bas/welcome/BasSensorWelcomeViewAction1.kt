/*
 * A shared zero-argument callback that does nothing when invoked.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.welcome

object BasSensorWelcomeViewAction1 : () -> Unit {
    override fun invoke() {}
}
