/*
 * Stateless singleton callback; invoking it does nothing and returns Unit.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.main

private object NoOpAction2 : () -> Unit {
    override fun invoke() = Unit
}
