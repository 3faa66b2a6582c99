/*
 * Holds the immutable screen state for BMS sensor settings: four dropdowns, each an expanded flag,
 * a selected numeric key and a key-to-label map, plus four integer fields each kept beside its raw
 * text.
 */
package com.gardato.arnavisensorconfigurator.state

/**
 * Each default selection is a key of its options map (protocol 2, interval 10), and each raw
 * string defaults to its integer's text, so 0 gives "0".
 */
data class BmsSensorSettingsViewState(
    val protocolExpanded: Boolean = false,
    val protocolSelected: Int = 2,
    val protocolOptions: Map<Int, String> = mapOf(
        2 to "Мини",
        3 to "СММ"
    ),
    val advIntervalExpanded: Boolean = false,
    val advIntervalSelected: Int = 10,
    val advIntervalOptions: Map<Int, String> = mapOf(
        10 to "10"
    ),
    val advPowerExpanded: Boolean = false,
    val advPowerSelected: Int = 0,
    val advPowerOptions: Map<Int, String> = mapOf(
        0 to "Минимальная",
        1 to "Средняя",
        2 to "Максимальная"
    ),
    val modeExpanded: Boolean = false,
    val modeSelected: Int = 0,
    val modeOptions: Map<Int, String> = mapOf(
        0 to "Склад",
        1 to "Активный"
    ),
    val rpmLevelValue: Int = 0,
    val rpmLevelRawValue: String = rpmLevelValue.toString(),
    val rpmMinValue: Int = 0,
    val rpmMinValueRawValue: String = rpmMinValue.toString(),
    val rpmMaxValue: Int = 0,
    val rpmMaxRawValue: String = rpmMaxValue.toString(),
    val useLevelValue: Int = 0,
    val useLevelRawValue: String = useLevelValue.toString()
)
