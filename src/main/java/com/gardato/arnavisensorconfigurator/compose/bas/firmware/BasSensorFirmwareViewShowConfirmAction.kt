package com.gardato.arnavisensorconfigurator.compose.bas.firmware

import androidx.compose.runtime.MutableState

/** Shows confirm dialog when triggered. */
internal data class BasSensorFirmwareViewShowConfirmAction(val isShowConfirmDialog: MutableState<Boolean>) {
    /**
     * Creates a function that shows confirm dialog when triggered.
     */
    operator fun invoke(): () -> Unit = { isShowConfirmDialog.value = true }
}
