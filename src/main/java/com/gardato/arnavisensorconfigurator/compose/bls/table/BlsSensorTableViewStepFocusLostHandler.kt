/*
 * Normalizes the step when its text field loses focus: reads the raw text from table state and
 * clamps it. It then writes the result back as both raw text and numeric step and saves the table
 * to local storage.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.table

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.text.input.TextFieldValue

import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BlsSensorTableViewState

import kotlin.math.min

internal class BlsSensorTableViewStepFocusLostHandler(
    private val isInitialized: MutableState<Boolean>,
    private val viewModel: BlsSharedViewModel,
    private val tableUiState: State<BlsSensorTableViewState>
) : (FocusState) -> Unit {

    override fun invoke(focusState: FocusState) {
        if (!isInitialized.value) return
        // Only the focus-lost transition runs this; gaining focus does nothing.
        if (focusState.isFocused) return

        // Clamp the step to 1..100; empty or non-numeric input falls back to 1.
        val text = tableUiState.value.stepRaw.text
        val value = if (text.isEmpty()) {
            1
        } else {
            // Text that is not an Int, such as "abc" or a number past Int range, becomes 1; "250"
            // becomes 100.
            val intValue = text.toIntOrNull() ?: 1
            min(intValue, 100)
        }

        // maxOf covers zero and negatives: "0" and "-5" both give 1, while "42" stays 42. The raw
        // text is rewritten too, so the field shows the normalized number.
        viewModel.setFuelTableRawStep(TextFieldValue(maxOf(value, 1).toString()))
        viewModel.setFuelTableStep(maxOf(value, 1))
        viewModel.saveTableDataToLocalStorage()
    }
}
