/*
 * Immutable statistics record: mac is a String, bat, fw and temp are Doubles, and every other
 * field is an Int counter, flag or setting.
 */
package com.gardato.arnavisensorconfigurator.data

/**
 * Equality, hashCode and copy() cover all sixteen constructor values.
 */
data class StatisticBasData (
    val mac: String,
    val bat: Double,
    val fw: Double,
    val protocolFlag: Int,
    val angle: Int,
    val state: Int,
    val revo: Int,
    val temp: Double,
    val detectionMode: Int,
    val workTime: Int,
    val resetCount: Int,
    val connectionsCount: Int,
    val passwordsCount: Int,
    val rawCounter: Int,
    val error: Int,
    val filterValue: Int,
)
