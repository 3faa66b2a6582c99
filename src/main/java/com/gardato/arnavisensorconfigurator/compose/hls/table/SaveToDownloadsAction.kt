/*
 * Callback that clears focus, asks the view model to write the fuel table to Downloads using the
 * supplied context, and then shows a long toast once that call returns.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.table

import android.content.Context
import android.widget.Toast

import androidx.compose.ui.focus.FocusManager

import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

internal class SaveToDownloadsAction(
    private val focusManager: FocusManager,
    private val viewModel: HlsSharedViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
        viewModel.saveFuelTableDataToDownloads(context)
        Toast.makeText(context, "Таблица сохранена в папке Downloads", Toast.LENGTH_LONG).show()
    }
}
