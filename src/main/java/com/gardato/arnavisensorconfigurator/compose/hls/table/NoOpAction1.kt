/*
 * Private no-op () -> Unit object, visible only inside this file.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.table

private object NoOpAction1: () -> Unit {
    override fun invoke() {
    }
}
