/*
 * Shows the manual-start dialog on every click, without checking the password.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.service

import androidx.compose.runtime.MutableState

fun manualStartClick(
    isShowManualStartDialog: MutableState<Boolean>
) { isShowManualStartDialog.value = true }
