/*
 * Copies the sensor address from the shared state to the system clipboard as plain text, then
 * shows a short toast confirming the copy.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BgsSensorSharedState

internal class CopySensorMacAction(
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val sharedUiState: State<BgsSensorSharedState>,
) : () -> Unit {
    override fun invoke() {
        // Colons are stripped, so an address like AA:BB:CC:DD:EE:FF is copied as AABBCCDDEEFF.
        val clip = ClipData.newPlainText(
            "MAC адрес",
            sharedUiState.value.sensorAddress.replace(":", "")
        )

        clipboardManager.setPrimaryClip(clip)

        Toast.makeText(context, "MAC адрес скопирован", Toast.LENGTH_SHORT).show()
    }
}
