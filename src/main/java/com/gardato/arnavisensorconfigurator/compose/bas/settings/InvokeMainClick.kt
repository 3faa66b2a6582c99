/*
 * Click handler that simply forwards each call to the main-click action it wraps.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

internal class InvokeMainClick(
    private val onMainClick: () -> Unit,
) : Function0<Unit> {
    override fun invoke() = onMainClick()
}
