/*
 * Wraps a back-click callback as a plain () -> Unit object that forwards every call to it.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.firmware

private class BackClickAction(private val onBackClick: () -> Unit) : () -> Unit {
    override fun invoke() = onBackClick()
}
