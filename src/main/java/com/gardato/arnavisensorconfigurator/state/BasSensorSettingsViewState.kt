/*
 * Holds one immutable snapshot of a sensor settings form: for each dropdown, an expanded flag, a
 * selected key and an Int-keyed label map, plus numeric fields that each pair an Int with a String
 * copy. Several defaults are computed from earlier parameters, which Kotlin allows because default
 * expressions may read parameters declared before them.
 */
package com.gardato.arnavisensorconfigurator.state

/**
 * Raw-string defaults are computed only at construction, so copy(delayOnValue = 5) keeps
 * delayOnRawValue at "0"; both must be passed together. Detection mode keys are 0, 6, 9, 10, 4, 5
 * and 32, so a selected value is a map key, not a position.
 */
data class BasSensorSettingsViewState(
    val protocolExpanded: Boolean = false,
    val protocolSelected: Int = 0,
    val protocolOptions: Map<Int, String> = mapOf(
        0 to "Закрытый",
        1 to "Открытый",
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
    val advProtocolSelected: Int = 0,

    val detectionModeExpanded: Boolean = false,
    val detectionModeSelected: Int = 0,
    val detectionModeOptions: Map<Int, String> = mapOf(
        0 to "Склад",
        6 to "Угол",
        9 to "Ковш",
        10 to "Отвал",
        4 to "Вращение перпендикулярно оси",
        5 to "Вращение параллельно оси",
        32 to "Вибрация"
    ),
    val filteringDetectionRotationOptions: Map<Int, String> = mapOf(
        0 to "Выкл",
    ),
    val filteringDetectionOtherOptions: Map<Int, String> = mapOf(
        1 to "Миниммальная",
        2 to "Средняя",
        3 to "Максимальная"
    ),

    val isFilteringEnabled: Boolean = false,
    val filteringExpanded: Boolean = false,
    val filteringSelected: Int = 0,
    val filteringOptions: Map<Int, String> = filteringDetectionOtherOptions,
    val isDelayOnEnabled: Boolean = false,
    val delayOnValue: Int = 0,
    val delayOnRawValue: String = delayOnValue.toString(),
    val isDelayOffEnabled: Boolean = false,
    val delayOffValue: Int = 0,
    val delayOffRawValue: String = delayOffValue.toString(),
    val isUpThrValueEnabled: Boolean = false,
    val upThrValue: Int = 0,
    val upThrRawValue: String = upThrValue.toString(),
    val isDownThrValueEnabled: Boolean = false,
    val downThrValue: Int = 0,
    val downThrRawValue: String = downThrValue.toString(),
    val rpmMaxValue: Int = 0,
    val rpmMaxRawValue: String = rpmMaxValue.toString(),
    val isShowManualModeDialog: Boolean = false
)
