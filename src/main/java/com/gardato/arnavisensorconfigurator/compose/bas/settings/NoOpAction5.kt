/*
 * Singleton click handler whose invoke returns Unit and changes nothing.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

internal object NoOpAction5 : Function0<Unit> {
    override fun invoke() = Unit
}
