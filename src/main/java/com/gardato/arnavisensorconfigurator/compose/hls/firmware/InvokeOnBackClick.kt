/*
 * Function object that forwards each call to the wrapped back-click callback.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.firmware

class InvokeOnBackClick(
    private val onBackClick: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        onBackClick.invoke()
    }
}
