/*
 * Copies the sensor address from the shared BRS state to the system clipboard as plain text, with
 * its colons removed, and then shows a short toast.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.State

import com.gardato.arnavisensorconfigurator.state.BrsSensorSharedState

internal class BrsCopyMacAddressAction(
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val sharedUiStateDelegate: State<BrsSensorSharedState>,
) : () -> Unit {

    override fun invoke() {
        val clip = ClipData.newPlainText(
            "MAC адрес",
            sharedUiStateDelegate.value.sensorAddress.replace(":", ""),
        )
        clipboardManager.setPrimaryClip(clip)
        Toast.makeText(context, "MAC адрес скопирован", Toast.LENGTH_SHORT).show()
    }
}
