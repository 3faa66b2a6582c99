/*
 * Closes the advertising interval counter dialog by setting the shared visibility flag to false
 * when called with no arguments.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.settings

import androidx.compose.runtime.MutableState

internal class AdvIntervalCounterDialogDismiss(
    private val isShowAdvIntervalCounterDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isShowAdvIntervalCounterDialog.value = false
    }
}
