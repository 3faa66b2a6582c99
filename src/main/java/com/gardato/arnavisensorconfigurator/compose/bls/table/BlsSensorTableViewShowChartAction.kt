/*
 * Opens the chart by setting a shared flag after clearing focus, but only when the current table
 * state holds enough rows to plot.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.table

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager

import com.gardato.arnavisensorconfigurator.state.BlsSensorTableViewState

internal class BlsSensorTableViewShowChartAction(
    private val focusManager: FocusManager,
    private val isShowChart: MutableState<Boolean>,
    private val tableUiState: State<BlsSensorTableViewState>
) : () -> Unit {

    override fun invoke() {
        focusManager.clearFocus()
        // With zero or one row, the flag is left as it was; two or more rows set it to true.
        if (tableUiState.value.rows.size >= 2) {
            isShowChart.value = true
        }
    }
}
