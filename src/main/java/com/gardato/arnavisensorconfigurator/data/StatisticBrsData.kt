/*
 * Plain value holder for one statistics record, keyed by a MAC string.
 */
package com.gardato.arnavisensorconfigurator.data

/**
 * bat, fw and value are Double; every other field besides mac is Int.
 */
data class StatisticBrsData(
    val mac: String,
    val bat: Double,
    val fw: Double,
    val protocolFlag: Int,
    val value: Double,
    val workTime: Int,
    val resetCount: Int,
    val connectionsCount: Int,
    val passwordsCount: Int
)
