/*
 * Holds one snapshot of statistics fields as immutable values; as a data class it gets value
 * equality, copy and toString.
 */
package com.gardato.arnavisensorconfigurator.data

data class StatisticHlsData(
    val mac: String,
    val bat: Double,
    val fw: Double,
    val protocolFlag: Int,
    val level: Int,
    val temp: Double,
    val workTime: Int,
    val resetCount: Int,
    val connectionsCount: Int,
    val passwordsCount: Int,
    val rawCounter: Int,
    val error: Int,
    val countFullFuel: Int,
    val countEmpty: Int,
    val filterLevel: Int,
    val periodCount: Int
)
