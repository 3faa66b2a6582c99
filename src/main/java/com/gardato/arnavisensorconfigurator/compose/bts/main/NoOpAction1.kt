/*
 * Callback object whose invocation does nothing and returns Unit.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.main

private object NoOpAction1 : () -> Unit {
    override fun invoke() = Unit
}
