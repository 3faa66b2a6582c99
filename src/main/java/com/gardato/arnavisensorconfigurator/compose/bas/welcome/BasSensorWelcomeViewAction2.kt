/*
 * A second shared zero-argument callback whose invocation has no effect.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.welcome

object BasSensorWelcomeViewAction2 : () -> Unit {
    override fun invoke() {}
}
