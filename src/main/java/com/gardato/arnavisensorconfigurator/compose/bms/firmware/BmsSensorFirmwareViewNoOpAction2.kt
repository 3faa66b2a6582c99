/*
 * Stateless function object; invoking it has no effect and returns Unit.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.firmware

private object BmsSensorFirmwareViewNoOpAction2 : () -> Unit {
    override fun invoke() = Unit
}
