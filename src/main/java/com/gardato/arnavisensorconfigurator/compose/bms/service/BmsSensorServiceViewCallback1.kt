/*
 * Supplies a zero-argument callback object whose invoke does nothing when called.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.service

internal object BmsSensorServiceViewCallback1 : () -> Unit {
    override fun invoke() {
    }

}
