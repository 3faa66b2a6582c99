/*
 * Function object forwarding each invocation to the supplied back-click callback.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.main

private class BackClickAction(
    private val onBackClick: () -> Unit,
) : () -> Unit {
    override fun invoke() = onBackClick()
}
