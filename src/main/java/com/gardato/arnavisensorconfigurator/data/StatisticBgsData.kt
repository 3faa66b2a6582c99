/*
 * Immutable statistics record with mac, Double bat and fw, and seven Int counters, but no
 * protocolFlag or temp.
 */
package com.gardato.arnavisensorconfigurator.data

data class StatisticBgsData (
    val mac: String,
    val bat: Double,
    val fw: Double,
    val workTime: Int,
    val resetCount: Int,
    val connectionsCount: Int,
    val passwordsCount: Int,
    val rawCounter: Int,
    val error: Int
)
