/*
 * Copies the sensor address from the current UI state to the clipboard as plain text, then shows a
 * short toast confirming the copy.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BmsSensorSharedState

internal class CopyMacAction(
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val sharedUiState: State<BmsSensorSharedState>
) : () -> Unit {
    /**
     * The state is read at tap time, so the copied address matches what is currently held; for
     * example, AA:BB:CC:DD:EE:FF is stored as AABBCCDDEEFF.
     */
    override fun invoke() {
        // The MAC address is copied without colon separators
        val clip = ClipData.newPlainText(
            "MAC адрес",
            sharedUiState.value.sensorAddress.replace(":", "")
        )
        clipboardManager.setPrimaryClip(clip)
        // The toast comes after setPrimaryClip, so it shows only if that call returns normally.
        Toast.makeText(
            context,
            "MAC адрес скопирован",
            Toast.LENGTH_SHORT
        ).show()
    }
}
