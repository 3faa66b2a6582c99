/*
 * Holds default settings state: advertising interval, power and protocol choices, and
 * latitude/longitude kept both as numbers and as raw text.
 */
package com.gardato.arnavisensorconfigurator.state

/**
 * The raw strings default to their numbers' text (0.0 gives "0.0") but are separate fields, so
 * copy() can change one without the other.
 */
data class BgsSensorSettingsViewState(
    val advIntervalValue: Int = 1,
    val advPowerExpanded: Boolean = false,
    val advPowerSelected: Int = 0,
    val advPowerOptions: Map<Int, String> = mapOf(
        0 to "Минимальная",
        1 to "Средняя",
        2 to "Максимальная"
    ),
    val advProtocolSelected: Int = 0,
    val latValue: Double = 0.0,
    val latRawValue: String = latValue.toString(),
    val lonValue: Double = 0.0,
    val lonRawValue: String = lonValue.toString()
)
