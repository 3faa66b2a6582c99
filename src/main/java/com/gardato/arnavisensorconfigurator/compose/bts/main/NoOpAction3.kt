/*
 * Singleton no-op callback; each invocation returns Unit without side effects.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.main

private object NoOpAction3 : () -> Unit {
    override fun invoke() = Unit
}
