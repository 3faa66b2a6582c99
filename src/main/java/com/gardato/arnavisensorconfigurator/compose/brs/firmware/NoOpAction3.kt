/*
 * Object implementing Function0 whose invoke returns at once without any side effect.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.firmware

private object NoOpAction3 : Function0<Unit> {
    override fun invoke() {
    }
}
