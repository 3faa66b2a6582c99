/*
 * Plain value holder for one statistics record, keyed by a MAC string; copy() gives altered
 * versions.
 */
package com.gardato.arnavisensorconfigurator.data

/**
 * The generated equals compares all twelve fields; bat, fw and temp are Double, and the rest
 * besides mac are Int.
 */
data class StatisticBtsData(
    val mac: String,
    val bat: Double,
    val fw: Double,
    val protocolFlag: Int,
    val temp: Double,
    val type: Int,
    val workTime: Int,
    val resetCount: Int,
    val connectionsCount: Int,
    val passwordsCount: Int,
    val rawCounter: Int,
    val error: Int,
)
