/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.firmware

object EmptyAction1 : () -> Unit {
    override fun invoke() = Unit
}
