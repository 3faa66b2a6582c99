/*
 * Invoking this object does nothing; it is an empty zero-argument callback.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.service

internal object HlsSensorServiceViewAction1 : () -> Unit {
    override fun invoke() {}
}
