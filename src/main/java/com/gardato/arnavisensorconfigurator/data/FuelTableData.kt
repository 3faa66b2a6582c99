/*
 * Serializable table of a required step, rows and comment; the defaults make rows and comment
 * optional when decoding.
 */
package com.gardato.arnavisensorconfigurator.data

import kotlinx.serialization.Serializable

@Serializable
data class FuelTableData(
    val step: Int,
    val rows: List<FuelTableRowData> = emptyList(),
    val comment: String = "",
)
