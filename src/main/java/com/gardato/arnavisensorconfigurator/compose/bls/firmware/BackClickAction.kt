/*
 * Forwards each invocation to the wrapped onBackClick callback, adding nothing.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.firmware

internal class BackClickAction(private val onBackClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        onBackClick()
    }
}
