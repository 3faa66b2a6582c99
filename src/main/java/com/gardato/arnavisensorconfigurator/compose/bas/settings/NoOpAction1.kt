/*
 * Singleton click handler that does nothing and returns Unit when invoked.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

internal object NoOpAction1 : Function0<Unit> {
    override fun invoke() = Unit
}
