/*
 * Singleton placeholder handler that returns Unit without any side effect.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

internal object NoOpAction3 : Function0<Unit> {
    override fun invoke() = Unit
}
