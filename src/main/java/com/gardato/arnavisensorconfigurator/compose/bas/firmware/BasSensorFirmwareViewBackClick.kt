package com.gardato.arnavisensorconfigurator.compose.bas.firmware

/** Handles navigation back click. */
internal data class BasSensorFirmwareViewBackClick(val onBackClick: () -> Unit) {
    /**
     * Creates a function that handles navigation back click.
     */
    operator fun invoke(): () -> Unit = { onBackClick() }
}
