/*
 * Callback whose invoke does nothing, for places needing a lambda.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.firmware

internal object NoOpAction4 : () -> Unit {
    override fun invoke() {
    }
}
