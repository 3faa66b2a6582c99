/*
 * Wraps a back-navigation callback as a function object that forwards each call to it.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.main

internal class BackClickAction(
    private val onBackClick: () -> Unit
) : () -> Unit {
    override fun invoke() = onBackClick()
}
