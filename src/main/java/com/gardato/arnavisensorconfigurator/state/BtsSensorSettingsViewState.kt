/*
 * Holds immutable settings-screen state: each dropdown has an expanded flag, a selected integer
 * key and a key-to-label map, alongside the advertising interval and iBeacon fields.
 */
package com.gardato.arnavisensorconfigurator.state

/**
 * Each iBeacon raw-value string defaults to its Int field's text (1 gives "1"), but copy() keeps
 * the old string, so changing only the Int leaves them out of step.
 */
data class BtsSensorSettingsViewState(

    val protocolExpanded: Boolean = false,
    val protocolSelected: Int = 0,
    val protocolOptions: Map<Int, String> = mapOf(
        0 to "Закрытый",
        1 to "Открытый",
    ),

    val protocolOptionsV2: Map<Int, String> = mapOf(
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
        2 to "Максимальная"
    ),

    val advProtocolExpanded: Boolean = false,
    val advProtocolSelected: Int = 0,
    val advProtocolOptions: Map<Int, String> = mapOf(
        0 to "Отключен",
        1 to "iBeacon",
    ),

    val iBeaconMajorGroup: Int = 1,
    val iBeaconMajorGroupRawValue: String = iBeaconMajorGroup.toString(),

    val iBeaconMinorGroup: Int = 1,
    val iBeaconMinorGroupRawValue: String = iBeaconMinorGroup.toString(),

    val iBeaconUuid: String = "00000000000000000000000000000000",
)
