/*
 * Empty () -> Unit singleton; calling it changes no shared state.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.main

/** No-op callback. */
internal object BlsNoOpAction4 : () -> Unit {
    override fun invoke() = Unit
}
