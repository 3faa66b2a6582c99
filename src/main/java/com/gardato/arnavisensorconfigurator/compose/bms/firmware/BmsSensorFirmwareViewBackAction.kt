/*
 * Wraps a back callback as a function object that forwards each invocation unchanged.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.firmware

private class BmsSensorFirmwareViewBackAction(
    private val onBackClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onBackClick()
    }
}
