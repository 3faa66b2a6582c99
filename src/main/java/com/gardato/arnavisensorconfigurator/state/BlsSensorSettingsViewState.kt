/*
 * Holds immutable settings-screen state: each dropdown pairs an expanded flag and a selected key
 * with a map from key to label, and counters keep a number plus its raw text.
 */
package com.gardato.arnavisensorconfigurator.state

/**
 * Raw-text defaults are built from the parameter before them, so passing only minCounterValue = 5
 * gives minCounterRawValue "5", while passing both lets the text differ.
 */
data class BlsSensorSettingsViewState(
    val protocolExpanded: Boolean = false,
    val protocolSelected: Int = 0,
    val protocolOptions: Map<Int, String> = mapOf(
        0 to "Закрытый",
        1 to "Открытый"
    ),
    val protocolOptionsV2: Map<Int, String> = mapOf(
        0 to "Закрытый",
        1 to "Открытый",
        2 to "Мини"
    ),
    val advIntervalValue: Int = 1,
    val advPowerExpanded: Boolean = false,
    val advPowerSelected: Int = 0,
    val advPowerOptions: Map<Int, String> = mapOf(
        0 to "Минимальная",
        1 to "Средняя",
        2 to "Максимальная"
    ),
    val minCounterValue: Int = 0,
    val minCounterRawValue: String = minCounterValue.toString(),
    val maxCounterValue: Int = 0,
    val maxCounterRawValue: String = maxCounterValue.toString(),
    val levelFilterValue: Int = 0,
    val minLevelValue: Int = 0,
    val maxLevelExpanded: Boolean = false,
    val maxLevelSelected: Int = 0,
    val maxLevelOptions: Map<Int, String> = mapOf(
        1023 to "1-1023",
        4095 to "1-4095"
    )
)
