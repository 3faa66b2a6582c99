/*
 * Callback that discards every text change, for read-only fields.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.settings

internal object IgnoreTextChange : (String) -> Unit {
    override fun invoke(it: String) {}
}
