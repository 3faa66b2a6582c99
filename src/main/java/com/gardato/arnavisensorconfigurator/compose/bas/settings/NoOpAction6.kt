/*
 * Shared no-op singleton that returns Unit and touches no state at all.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

internal object NoOpAction6 : Function0<Unit> {
    override fun invoke() = Unit
}
