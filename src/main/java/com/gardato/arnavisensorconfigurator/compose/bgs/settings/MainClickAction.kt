/*
 * Wraps the onMainClick callback as an action object that forwards each invocation unchanged.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

private class MainClickAction(private val onMainClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        onMainClick()
    }
}
