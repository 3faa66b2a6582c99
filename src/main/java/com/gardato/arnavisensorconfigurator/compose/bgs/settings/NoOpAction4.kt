/*
 * Empty no-argument action; invoking it has no effect on any state.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

private object NoOpAction4 : () -> Unit {
    override fun invoke() = Unit
}
