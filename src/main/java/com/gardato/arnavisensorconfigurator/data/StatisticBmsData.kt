/*
 * Holds one statistics snapshot, keyed by a MAC string, with no logic of its own.
 */
package com.gardato.arnavisensorconfigurator.data

/**
 * As a data class, equality compares all seventeen fields; bat, fw and temp are Double, and the
 * rest besides mac are Int.
 */
data class StatisticBmsData(
    val mac: String,
    val bat: Double,
    val fw: Double,
    val protocol: Int,
    val rpm: Int,
    val temp: Double,
    val use: Int,
    val rpmLevel: Int,
    val useLevel: Int,
    val mode: Int,
    val workTime: Int,
    val resetCount: Int,
    val useCount: Int,
    val rpmCount: Int,
    val advInterval: Int,
    val rawCounter: Int,
    val error: Int
)
