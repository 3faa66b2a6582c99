/*
 * Callback stored for the unsaved-changes dialog; invoking it runs the service action.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

internal class UnsaveThenServiceClick(
    private val onServiceClick: () -> Unit,
) : Function0<Unit> {
    override fun invoke() = onServiceClick()
}
