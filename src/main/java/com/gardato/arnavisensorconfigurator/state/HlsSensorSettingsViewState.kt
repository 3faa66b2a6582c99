/*
 * Holds the values of a sensor settings form as one immutable data class, so a change means
 * building a new instance, for example with copy. Each dropdown is an expanded flag, a selected
 * key and a map from key to display label, while typed number fields pair a parsed Int with its
 * raw text.
 */
package com.gardato.arnavisensorconfigurator.state

/**
 * A raw string takes its Int's text only when the instance is built without it; copy passes on the
 * current raw value, so changing only an Int through copy leaves the old text.
 */
data class HlsSensorSettingsViewState(
    val protocolExpanded: Boolean = false,
    val protocolSelected: Int = 0,
    val protocolOptions: Map<Int, String> = mapOf(
        0 to "Закрытый",
        1 to "Открытый",
        2 to "Мини",
    ),
    val advIntervalValue: Int = 1,
    val advPowerExpanded: Boolean = false,
    val advPowerSelected: Int = 0,
    val advPowerOptions: Map<Int, String> = mapOf(
        0 to "Минимальная",
        1 to "Средняя",
        2 to "Максимальная",
    ),
    val minCounterValue: Int = 0,
    val minCounterRawValue: String = minCounterValue.toString(),
    val maxCounterValue: Int = 0,
    val maxCounterRawValue: String = maxCounterValue.toString(),
    val netAddressValue: Int = 0,
    val netAddressRawValue: String = netAddressValue.toString(),
    val rs485ModeExpanded: Boolean = false,
    val rs485ModeSelected: Int = 0,
    val rs485ModeOptions: Map<Int, String> = mapOf(
        0 to "Пассивный",
        1 to "Активный",
    ),
    val freqModeExpanded: Boolean = false,
    val freqModeSelected: Int = 0,
    val freqModeOptions: Map<Int, String> = mapOf(
        0 to "Частотный",
        1 to "Частотный с подтяжкой",
        2 to "Контроль размыкания",
    ),
    val levelFilterValue: Int = 0,
    val minLevelValue: Int = 0,
    val maxLevelExpanded: Boolean = false,
    val maxLevelSelected: Int = 0,
    val maxLevelOptions: Map<Int, String> = mapOf(
        1023 to "1-1023",
        4095 to "1-4095",
    ),
)
