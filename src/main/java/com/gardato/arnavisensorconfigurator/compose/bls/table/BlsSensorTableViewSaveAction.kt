/*
 * Exports the fuel table to the Downloads folder through the view model and shows a long toast
 * saying the table was saved there.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.table

import android.content.Context
import android.widget.Toast

import androidx.compose.ui.focus.FocusManager

import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

internal class BlsSensorTableViewSaveAction(
    private val focusManager: FocusManager,
    private val viewModel: BlsSharedViewModel,
    private val context: Context
) : () -> Unit {

    override fun invoke() {
        // Focus is cleared first so a field still being edited gets its focus-lost event before
        // the export.
        focusManager.clearFocus()
        viewModel.saveFuelTableDataToDownloads(context)
        Toast.makeText(context, "Таблица сохранена в папке Downloads", Toast.LENGTH_LONG).show()
    }
}
