/*
 * Function object whose invocation does nothing and returns Unit.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.firmware

private object BmsSensorFirmwareViewNoOpAction1 : () -> Unit {
    override fun invoke() = Unit
}
