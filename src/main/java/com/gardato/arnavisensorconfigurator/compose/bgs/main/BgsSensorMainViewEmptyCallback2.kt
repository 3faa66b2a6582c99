/*
 * Singleton callback whose invoke body is empty, so nothing happens.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.main

internal object BgsSensorMainViewEmptyCallback2 : () -> Unit {
    override fun invoke() {
    }
}
