/*
 * Text-change callback that stores the raw step value, including its selection, in the view model;
 * parsing waits for CommitStepField on focus loss.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.table

import androidx.compose.ui.text.input.TextFieldValue

import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

internal class UpdateStepRaw(
    private val viewModel: HlsSharedViewModel,
): (TextFieldValue) -> Unit {
    override fun invoke(p1: TextFieldValue) {
        viewModel.setFuelTableRawStep(p1)
    }
}
