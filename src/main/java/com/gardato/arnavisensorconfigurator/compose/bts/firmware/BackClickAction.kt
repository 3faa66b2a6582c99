/*
 * Wraps a back-click callback as a function object that forwards each call.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.firmware

internal class BackClickAction(
    private val onBackClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onBackClick()
    }
}
