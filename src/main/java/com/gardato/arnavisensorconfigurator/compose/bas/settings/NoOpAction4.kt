/*
 * Stateless singleton action that does nothing each time it is called.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

internal object NoOpAction4 : Function0<Unit> {
    override fun invoke() = Unit
}
