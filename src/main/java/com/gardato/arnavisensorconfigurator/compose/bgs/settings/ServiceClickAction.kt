/*
 * Wraps the onServiceClick callback as an action object that forwards each invocation unchanged.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

private class ServiceClickAction(private val onServiceClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        onServiceClick()
    }
}
