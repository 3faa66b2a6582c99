package com.gardato.arnavisensorconfigurator.state

import androidx.compose.ui.text.input.TextFieldValue
import com.gardato.arnavisensorconfigurator.data.FuelTableRowData

/**
 * stepRaw starts as the text of step; copy() never resyncs them.
 */
data class HlsSensorTableViewState(
    val step: Int = 10,
    val stepRaw: TextFieldValue = TextFieldValue(step.toString()),
    val rows: List<FuelTableRowData> = emptyList(),
    val comment: String = ""
)
