/*
 * Puts the sensor address, read from the shared UI state at the moment of the call, on the
 * clipboard as plain text, then shows a short toast.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class CopyMacAddressAction(
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val sharedUiState: State<BasSensorSharedState>
) : () -> Unit {
    override fun invoke() {
        val clip = ClipData.newPlainText(
            "MAC адрес",
            sharedUiState.value.sensorAddress.replace(":", "")
        )
        clipboardManager.setPrimaryClip(clip)
        Toast.makeText(context, "MAC адрес скопирован", Toast.LENGTH_SHORT).show()
    }
}
