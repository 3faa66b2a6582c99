/*
 * Singleton callback that ignores every invocation and simply returns Unit.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.firmware

private object BmsSensorFirmwareViewNoOpAction3 : () -> Unit {
    override fun invoke() = Unit
}
