/*
 * Copies the sensor address from shared BLS state to the clipboard as plain text, then confirms
 * with a short toast.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BlsSensorSharedState

/** Copies the sensor MAC address without colons to the system clipboard and shows a confirmation toast. */
internal class ClipboardCopyAction(
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val sharedUiState: State<BlsSensorSharedState>,
) : () -> Unit {
    override fun invoke() {
        // The address is read at click time with colons stripped, so AA:BB:CC:DD:EE:FF is copied
        // as AABBCCDDEEFF.
        clipboardManager.setPrimaryClip(
            ClipData.newPlainText(
                "MAC адрес",
                sharedUiState.value.sensorAddress.replace(":", "")
            )
        )
        Toast.makeText(context, "MAC адрес скопирован", Toast.LENGTH_SHORT).show()
    }
}
