/*
 * Function object that does nothing when invoked, usable as an empty callback.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.firmware

object NoOpAction4 : Function0<Unit> {
    override fun invoke() = Unit
}
