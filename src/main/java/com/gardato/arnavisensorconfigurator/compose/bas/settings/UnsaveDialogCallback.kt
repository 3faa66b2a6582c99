/*
 * Stateless callback object whose invocation has no effect at all.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

internal object UnsaveDialogCallback : () -> Unit {
    override fun invoke() {
    }
}
