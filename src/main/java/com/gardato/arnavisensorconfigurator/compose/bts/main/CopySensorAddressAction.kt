/*
 * Copies the shared sensor address to the clipboard with colons stripped, then shows a short
 * confirmation toast; the current state is read at invocation time, not construction.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BtsSensorSharedState

internal class CopySensorAddressAction(
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val sharedUiState: State<BtsSensorSharedState>,
) : () -> Unit {
    override fun invoke() {
        // Colons are removed, so AA:BB:CC:DD:EE:FF is copied as AABBCCDDEEFF.
        clipboardManager.setPrimaryClip(
            ClipData.newPlainText(
                "MAC адрес",
                sharedUiState.value.sensorAddress.replace(":", ""),
            ),
        )
        Toast.makeText(
            context,
            "MAC адрес скопирован",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
