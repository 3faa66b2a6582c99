/*
 * Private callback object whose invocation does nothing and returns Unit.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.table

private object BlsSensorTableViewNoOp1 : () -> Unit {
    override fun invoke() = Unit
}
