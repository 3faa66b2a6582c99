/*
 * Shared singleton action whose invocation has no effect and returns Unit.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

internal object NoOpAction2 : Function0<Unit> {
    override fun invoke() = Unit
}
