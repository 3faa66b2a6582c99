/*
 * Callback that clears focus and opens the chart by setting a shared flag, but only when the table
 * has enough rows.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.table

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager

import com.gardato.arnavisensorconfigurator.state.HlsSensorTableViewState

internal class ShowChartAction(
    private val focusManager: FocusManager,
    private val isShowChart: MutableState<Boolean>,
    private val tableUiState: State<HlsSensorTableViewState>,
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
        // At least two rows are required; with zero or one row the flag keeps its current value.
        if (tableUiState.value.rows.size >= 2) {
            isShowChart.value = true
        }
    }
}
