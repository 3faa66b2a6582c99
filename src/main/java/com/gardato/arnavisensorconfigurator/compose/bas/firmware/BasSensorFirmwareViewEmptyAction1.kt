package com.gardato.arnavisensorconfigurator.compose.bas.firmware

/** Empty action that returns Unit. */
internal data object BasSensorFirmwareViewEmptyAction1 {
    /**
     * Creates an empty action that returns Unit.
     */
    operator fun invoke(): () -> Unit = { Unit }
}
