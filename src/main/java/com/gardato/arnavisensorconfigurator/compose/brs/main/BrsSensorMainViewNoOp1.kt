/*
 * Singleton handler whose invocation does nothing, for callbacks that need no action.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.main

internal object BrsSensorMainViewNoOp1 : () -> Unit {

    override fun invoke() = Unit
}
