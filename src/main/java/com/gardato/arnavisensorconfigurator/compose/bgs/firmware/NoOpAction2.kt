/*
 * Invoking this action has no effect and returns Unit, for callers that need a () -> Unit.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.firmware

private class NoOpAction2 : () -> Unit {
    override fun invoke() = Unit
}
