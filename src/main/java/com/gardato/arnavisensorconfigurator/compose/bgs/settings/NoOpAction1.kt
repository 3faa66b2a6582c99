/*
 * Action object whose invocation does nothing, for places that require a click handler.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

private object NoOpAction1 : () -> Unit {
    override fun invoke() = Unit
}
