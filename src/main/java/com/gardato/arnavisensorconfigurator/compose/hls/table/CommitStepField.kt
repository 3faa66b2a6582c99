/*
 * Focus-change callback that commits the step field when it loses focus: it parses the raw text,
 * writes the normalized number back as both raw text and numeric step, then persists the table.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.table

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.text.input.TextFieldValue

import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.HlsSensorTableViewState

internal class CommitStepField(
    private val isInitialized: MutableState<Boolean>,
    private val viewModel: HlsSharedViewModel,
    private val tableUiState: State<HlsSensorTableViewState>,
) : (FocusState) -> Unit {
    override fun invoke(p1: FocusState) {
        // This runs only on focus loss after initialization; for example, text "250" commits as
        // 100 and "abc" commits as 1.
        if (isInitialized.value && !p1.isFocused) {
            // Empty or invalid input falls back to 1; valid input is clamped to 1..100
            val committedStep = tableUiState.value.stepRaw.text.toIntOrNull()?.coerceIn(1, 100) ?: 1
            // The raw text is rewritten first so that the field shows the committed number, for
            // example "007" becomes "7".
            viewModel.setFuelTableRawStep(TextFieldValue(committedStep.toString()))
            viewModel.setFuelTableStep(committedStep)
            viewModel.saveTableDataToLocalStorage()
        }
    }
}
