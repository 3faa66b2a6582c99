/*
 * Does nothing when invoked, filling a slot that requires a () -> Unit.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.firmware

private class NoOpAction1 : () -> Unit {
    override fun invoke() = Unit
}
