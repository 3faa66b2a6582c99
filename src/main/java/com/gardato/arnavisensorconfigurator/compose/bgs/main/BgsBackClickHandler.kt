/*
 * Callback that forwards each invocation directly to the supplied onBackClick.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.main

internal class BgsBackClickHandler(
    private val onBackClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onBackClick.invoke()
    }
}
