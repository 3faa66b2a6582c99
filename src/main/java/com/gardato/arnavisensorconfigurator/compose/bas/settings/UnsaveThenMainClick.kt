/*
 * Callback stored for the unsaved-changes dialog; invoking it runs the main action.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

internal class UnsaveThenMainClick(
    private val onMainClick: () -> Unit,
) : Function0<Unit> {
    override fun invoke() = onMainClick()
}
