/*
 * Adapts a back-click lambda into a Function0 that forwards each call.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.firmware

private class BackClickAction(
    private val onBackClick: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        onBackClick()
    }
}
