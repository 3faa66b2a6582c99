/*
 * Stateless singleton click action whose invoke does nothing at all.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.service

private object BtsSensorServiceViewEmptyAction3 : Function0<Unit> {
    override fun invoke() {}
}
